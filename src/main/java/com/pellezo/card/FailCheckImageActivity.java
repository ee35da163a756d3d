package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.widget.WebImageView;

/**
 * My card's picture could not be recognised: shows it (extra "path") and when it was taken
 * ("time"); the user takes a new picture or types the card in.
 */
public class FailCheckImageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fail_check_image);
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		CheckImageActivity.showImage((WebImageView) findViewById(R.id.check_image), extras.getString("path"));
		((TextView) findViewById(R.id.check_time)).setText(extras.getString("time", ""));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.check_edit).setOnClickListener(this);
		findViewById(R.id.check_retake).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.check_retake) {
			startActivity(new Intent(this, MyCardImageActivity.class));
			finish();
		} else if (id == R.id.check_edit) {
			startActivity(new Intent(this, MycardEditDetailActivity.class).putExtra("showun", true));
			finish();
		} else {
			finish();
		}
	}
}
