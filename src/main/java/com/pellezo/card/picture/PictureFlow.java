package com.pellezo.card.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.pellezo.card.tool.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture requests of {@link PictureActivity} and {@link PictureTabActivity}: it starts the
 * camera, the gallery or the crop screen for a request code and turns the answer into the result
 * handed back under the caller's code (a File for the camera, a Bitmap for the gallery and the
 * crop).
 */
final class PictureFlow {

	interface Receiver {
		void deliver(int bizCode, Object result);
	}

	private static final int CAMERA = 1;
	private static final int GALLERY = 2;
	private static final int CROP = 3;

	private static final class Pending {
		int kind;
		int bizCode;
		File file;
		int sampleSize;
	}

	private final Activity activity;
	private final SparseArray<Pending> pending = new SparseArray<Pending>();

	PictureFlow(Activity activity) {
		this.activity = activity;
	}

	private void start(Intent intent, int requestCode, int kind, int bizCode, File file, int sampleSize) {
		Pending p = new Pending();
		p.kind = kind;
		p.bizCode = bizCode;
		p.file = file;
		p.sampleSize = sampleSize;
		pending.put(requestCode, p);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Shoots into {@code file}; the file is handed back under {@code bizCode}. */
	void camera(File file, int bizCode, int requestCode, int sampleSize, int width, int height) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		start(intent, requestCode, CAMERA, bizCode, file, sampleSize);
	}

	/**
	 * Picks an image. With a target file the image is copied there and the file is handed back,
	 * otherwise the image decoded with the given sample size.
	 */
	void gallery(File target, int bizCode, int requestCode, int sampleSize) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		start(intent, requestCode, GALLERY, bizCode, target, sampleSize);
	}

	/** Crops the image at {@code uri}; the cropped bitmap is handed back under {@code bizCode}. */
	void crop(Uri uri, int bizCode, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		start(intent, requestCode, CROP, bizCode, null, 1);
	}

	/** Answers a result of a request started here. */
	void onResult(int requestCode, int resultCode, Intent data, Receiver receiver) {
		Pending p = pending.get(requestCode);
		if (p == null) {
			return;
		}
		pending.remove(requestCode);
		if (resultCode != Activity.RESULT_OK) {
			receiver.deliver(p.bizCode, null);
			return;
		}
		Object result = null;
		switch (p.kind) {
		case CAMERA:
			result = p.file != null && p.file.exists() ? p.file : null;
			break;
		case GALLERY:
			result = data == null || data.getData() == null ? null : readPicked(data.getData(), p);
			break;
		case CROP:
			result = data == null ? null : data.getParcelableExtra("data");
			break;
		default:
			break;
		}
		receiver.deliver(p.bizCode, result);
	}

	private Object readPicked(Uri uri, Pending p) {
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			if (p.file != null) {
				OutputStream out = new FileOutputStream(p.file);
				try {
					FileUtils.copy(in, out);
				} finally {
					out.close();
				}
				return p.file;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = Math.max(1, p.sampleSize);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** A new file for a photo in the app's picture folder, or null when none can be made. */
	static File newPhotoFile(android.content.Context context) {
		File dir = context.getExternalFilesDir("pictures");
		if (dir == null || !dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
