package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.widget.WebImageView;

/**
 * My card's picture came back with a recognition error: shows the picture (extra "path"), when it
 * was taken ("time") and the server's note ("errormsg"); the user types the card in instead, or
 * takes a new picture.
 */
public class CheckImageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_image);
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		showImage((WebImageView) findViewById(R.id.check_image), extras.getString("path"));
		((TextView) findViewById(R.id.check_time)).setText(extras.getString("time", ""));
		String error = extras.getString("errormsg");
		((TextView) findViewById(R.id.check_message)).setText(TextUtils.isEmpty(error)
				? getString(R.string.check_image_error) : error);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.check_edit).setOnClickListener(this);
		findViewById(R.id.check_retake).setOnClickListener(this);
	}

	/** A local file or a URL. */
	static void showImage(WebImageView view, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		view.loadImage(path.startsWith("/") ? "file://" + path : path, ImageOptions.cardImageOptions);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.check_edit) {
			startActivity(new Intent(this, MycardEditDetailActivity.class).putExtra("showun", true));
			finish();
		} else if (id == R.id.check_retake) {
			startActivity(new Intent(this, MyCardImageActivity.class));
			finish();
		} else {
			finish();
		}
	}
}
