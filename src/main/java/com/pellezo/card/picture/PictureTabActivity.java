package com.pellezo.card.picture;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Tab host base that takes a photo with the camera ({@link #takePhoto}); the shot file comes back
 * through {@link #onPictureReady} under the caller's code.
 */
@SuppressWarnings("deprecation")
public class PictureTabActivity extends TabActivity implements PictureFlow.Receiver {

	private final PictureFlow flow = new PictureFlow(this);

	public File createImageFile(Context context) {
		return PictureFlow.newPhotoFile(context);
	}

	public void takePhoto(File file, int bizCode, int requestCode, int sampleSize, int width, int height) {
		flow.camera(file, bizCode, requestCode, sampleSize, width, height);
	}

	public void onPictureReady(int bizCode, Object result) {
	}

	@Override
	public void deliver(int bizCode, Object result) {
		onPictureReady(bizCode, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		flow.onResult(requestCode, resultCode, data, this);
	}
}
