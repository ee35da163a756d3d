/*
 * Previews a picture file and reports back through the activity result: OK with the path under
 * "filepath", or cancelled for retake, back or a missing path.
 */
package com.pellezo.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a photo just taken (extra "imageUri", a file path): "use" returns its path as "filepath",
 * "retake" returns cancelled.
 */
public class ImagePreview extends BaseActivity implements View.OnClickListener {

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		path = getIntent().getStringExtra("imageUri");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels, so a 4000x3000 photo becomes
		// 2000x1500; decodeFile gives null for an unreadable path, which leaves the view empty.
		options.inSampleSize = 2;
		((ImageView) findViewById(R.id.preview_image)).setImageBitmap(BitmapFactory.decodeFile(path, options));
		findViewById(R.id.preview_use).setOnClickListener(this);
		findViewById(R.id.preview_retake).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.preview_use && path != null) {
			setResult(RESULT_OK, new Intent().putExtra("filepath", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
