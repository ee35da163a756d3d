package com.pellezo.card.activity.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pellezo.card.tool.FileUtils;
import com.yn.framework.activity.YNCommonActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of screens that pick a picture from the album and crop it. {@link #startImageFromAlbum()}
 * opens the album (request 20); the picked image is copied to a local file and handed to
 * {@link #selectImagePath}, and the picked image is cropped into {@link #mOutPhotoPath} (request 21), after which
 * {@link #onGetPictureEnd} receives 21 and that path.
 */
public class ChoosePictureActivity extends YNCommonActivity {

	protected static final int REQUEST_ALBUM = 20;
	protected static final int REQUEST_CROP = 21;

	/** Where the cropped picture is written. */
	protected String mOutPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOutPhotoPath = new File(getCacheDir(), "choose_picture_out.jpg").getAbsolutePath();
	}

	public void startImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** The local copy of the picture picked from the album, before it is cropped. */
	protected void selectImagePath(String path) {
	}

	/** The end of the flow: the request code and the cropped picture's path. */
	public void onGetPictureEnd(int code, Object data) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			File picked = copyToFile(data.getData(), new File(getCacheDir(), "choose_picture_in.jpg"));
			if (picked == null) {
				return;
			}
			selectImagePath(picked.getAbsolutePath());
			Intent crop = new Intent("com.android.camera.action.CROP");
			// The crop app is handed the album's own content URI: a file URI of the private copy
			// would expose it, and throws on Android 7 and later.
			crop.setDataAndType(data.getData(), "image/*");
			crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			crop.putExtra("crop", "true");
			crop.putExtra("return-data", false);
			crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mOutPhotoPath)));
			startActivityForResult(crop, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP) {
			onGetPictureEnd(REQUEST_CROP, mOutPhotoPath);
		}
	}

	private File copyToFile(Uri uri, File target) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(target);
				FileUtils.copy(in, out);
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			return target;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
