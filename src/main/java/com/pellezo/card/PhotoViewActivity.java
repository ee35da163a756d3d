package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pellezo.card.widget.WebImageView;

import java.io.File;

/** Full-screen photo of a person: a remote address or a local file. A touch closes it. */
public class PhotoViewActivity extends BaseActivity {

	/** The remote photo of the owner (targetId) of a card (cardId); "" shows the placeholder. */
	public static void start(Context context, String url, String targetId, String cardId) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("targetId", targetId);
		intent.putExtra("cardId", cardId);
		context.startActivity(intent);
	}

	/** A photo stored on the phone. */
	public static void start(Context context, String localPath) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("url", Uri.fromFile(new File(localPath)).toString());
		context.startActivity(intent);
	}

	public static void showLocal(Context context, String localPath) {
		start(context, localPath);
	}

	public static void showRemote(Context context, String url, String targetId, String userId) {
		start(context, url, targetId, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		WebImageView photo = (WebImageView) findViewById(R.id.photo_view);
		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			photo.setImageResource(R.drawable.d_touxiang);
		} else {
			photo.load(url, ImageOptions.AVATAR);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		return true;
	}
}
