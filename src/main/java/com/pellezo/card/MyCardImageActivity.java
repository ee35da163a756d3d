package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.UploadRecord;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;

import java.io.File;

/**
 * Photographs the user's own paper card: the camera opens at once; the photo is queued as an own
 * card image (type "1") for the service to upload and recognise, and the screen returns OK.
 * Without a photo it returns cancelled.
 */
public class MyCardImageActivity extends PictureActivity {

	private static final int TAKE_MY_CARD = 1109;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		File file = createCameraFile(this);
		if (file == null) {
			Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		startCamera(file, TAKE_MY_CARD, TAKE_MY_CARD, 2, 1024, 1024);
	}

	@Override
	public void onPictureResult(int bizCode, Object result) {
		if (bizCode != TAKE_MY_CARD) {
			return;
		}
		if (!(result instanceof File)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String path = ((File) result).getAbsolutePath();
		UploadRecord record = new UploadRecord();
		record.setId(CommonUtils.newId());
		record.setUserId(AppPreferences.getString("userID", "0"));
		record.setLocalPath(path);
		record.setImagePath(path);
		record.setTime(CommonUtils.currentDate());
		record.setUploadFlag("1");
		record.setStatus(CommonUtils.isNetworkAvailable(this) ? "0" : "4");
		record.setCardType(CardDao2.TYPE_MY_CARD);
		CardDao2.insert(this, record);
		startService(new Intent(this, MessageService.class));
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}
}
