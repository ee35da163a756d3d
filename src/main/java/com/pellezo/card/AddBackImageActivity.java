/*
 * Lets the user pick a picture from any app that offers image content, copies it into a file
 * beside the card's front image and records it as a pending image task. onCreate wires the two
 * buttons, and the pick button starts the chooser. onActivityResult then does the work in a fixed
 * order: it derives the target path, copies the stream, inserts the task, points the card at the
 * new image id and starts the message service. isBackImage chooses both the prompt text and the
 * "_back" suffix, so returning false would show the reshoot prompt and keep the front path.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.ImageTaskDao;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.FileUtils;
import com.pellezo.card.tool.ToastUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds the back side of a card (extras "cardid", "image_path": the front image): the chosen picture
 * is stored beside the front one as "_back.jpg" and queued for upload and recognition. RESULT_OK
 * once queued.
 */
public class AddBackImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult tell the picked-image result apart from any other.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card_image);
		((TextView) findViewById(R.id.tv_image_prompt)).setText(isBackImage() ? R.string.add_back_image_prompt
				: R.string.reshoot_card_prompt);
		findViewById(R.id.btn_pick_image).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/** The image added is the card's back side. */
	boolean isBackImage() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pick_image) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancel, or a result without a content URI returns here with nothing
		// written and the screen left open.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String cardId = getIntent().getStringExtra("cardid");
		String path = getIntent().getStringExtra("image_path");
		// Without a front path, the picture gets a freshly generated name under the app's files
		// directory.
		if (TextUtils.isEmpty(path)) {
			path = new File(getFilesDir(), CommonUtils.createFileName() + ".jpg").getPath();
		}
		if (isBackImage()) {
			// The suffix is inserted by string replace, so "/x/card1.jpg" becomes
			// "/x/card1_back.jpg". Every ".jpg" in the path is replaced, and a path without ".jpg"
			// is kept unchanged.
			path = path.replace(".jpg", "_back.jpg");
		}
		InputStream in = null;
		OutputStream out = null;
		// On success both streams are closed explicitly. On any failure each is closed quietly, a
		// toast reports it and no task is queued.
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(path);
			FileUtils.copy(in, out);
			out.close();
			in.close();
		} catch (Exception e) {
			closeQuietly(out);
			closeQuietly(in);
			ToastUtils.show(this, getString(R.string.upload_failed));
			return;
		}
		CardImageTask task = new CardImageTask();
		task.setImageId(CommonUtils.newImageId());
		task.setUserId(AppPreferences.getString("userID", "0"));
		task.setCardId(cardId);
		task.setImagePath(path);
		task.setOriginalPath(path);
		task.setCreateTime(CommonUtils.currentTime());
		task.setType("2");
		task.isBack = isBackImage() ? "1" : "0";
		// The upload state is set when the task is queued: "0" with a network and "4" without.
		task.setUploadState(CommonUtils.isNetworkAvailable(this) ? "0" : "4");
		// The task row is written first, then the card takes the same image id, then the message
		// service is started.
		ImageTaskDao.insert(this, task);
		CardDao.updateImageId(this, task.getImageId(), cardId);
		startService(new Intent(this, MessageService.class));
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Close failures are swallowed so the error path can close both streams and still show its
	 * toast.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
