package com.pellezo.card;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.widget.WebImageView;

/** A picture full screen (extra "path": a local file or a URL); a tap closes it. */
public class ChatImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image);
		WebImageView image = (WebImageView) findViewById(R.id.chat_image);
		CheckImageActivity.showImage(image, getIntent().getStringExtra("path"));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
