package com.pellezo.card.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pellezo.card.BaseActivity;

import java.io.File;

/**
 * Base screen that takes a picture with the camera, picks one from the gallery or crops one, and
 * hands the result back with the caller's code. Subclasses override the callback they use:
 * {@link #onPictureReady}, {@link #onPictureResult} or {@link #onPhotoResult} (all three are
 * called; a cancelled or failed request hands back null).
 */
public class PictureActivity extends BaseActivity implements PictureFlow.Receiver {

	private final PictureFlow flow = new PictureFlow(this);

	/** A new photo file, or null when storage cannot hold one. */
	public File createImageFile(Context context) {
		return PictureFlow.newPhotoFile(context);
	}

	public File createCameraFile(Context context) {
		return createImageFile(context);
	}

	public void takePhoto(File file, int bizCode, int requestCode, int sampleSize, int width, int height) {
		flow.camera(file, bizCode, requestCode, sampleSize, width, height);
	}

	public void startCamera(File file, int bizCode, int requestCode, int sampleSize, int width, int height) {
		takePhoto(file, bizCode, requestCode, sampleSize, width, height);
	}

	public void pickFromGallery(File target, int bizCode, int requestCode, int sampleSize) {
		flow.gallery(target, bizCode, requestCode, sampleSize);
	}

	public void cropPhoto(Uri uri, int bizCode, int requestCode) {
		flow.crop(uri, bizCode, requestCode);
	}

	public void startCrop(Uri uri, int bizCode, int requestCode) {
		cropPhoto(uri, bizCode, requestCode);
	}

	public void onPictureReady(int bizCode, Object result) {
	}

	public void onPictureResult(int bizCode, Object result) {
	}

	public void onPhotoResult(int bizCode, Object result) {
	}

	@Override
	public void deliver(int bizCode, Object result) {
		onPictureReady(bizCode, result);
		onPictureResult(bizCode, result);
		onPhotoResult(bizCode, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		flow.onResult(requestCode, resultCode, data, this);
	}
}
