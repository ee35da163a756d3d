/*
 * Lets the user set a card photo from the camera or the gallery, or skip, and then saves it to
 * their own card and closes. On the camera path, takePhoto with code 1102 returns a File in
 * onPictureReady, which opens ImagePreview for result 1105, and onActivityResult then crops that
 * file under code 1101. Gallery picks and crops both arrive under 1101 as a Bitmap, which is
 * written as JPEG into Constants.PHOTO_DIR, set on currentUser, saved through CardDao, announced
 * on EventBus, and followed by starting MessageService. Skipping, pressing back and a successful
 * save all clear the application's pending-upload flag and finish.
 */
package com.pellezo.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class UploadPhotoActivity extends PictureActivity {
    /**
     * The application's own card, with its userID overwritten from preferences in onCreate.
     */
    private CardInfo currentUser;
    /**
     * First the camera's capture file, later the saved JPEG; the 1101 path deletes whichever file
     * it held before storing the new one.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uploadphoto);

        String userID = AppPreferences.getString("userID", "0");
        AppPreferences.getString("username", "0");
        currentUser = JwApplication.getMyCard();
        currentUser.userID = userID;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUploadSkip:
                skipUpload();
                break;
            case R.id.btnUploadCamera:
                // The camera needs mounted external storage and a network connection; without
                // either, a toast is shown and nothing starts.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.makeText(this, getString(R.string.nosdcard), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                CommonUtils util = new CommonUtils();
                boolean isNetWorkCanUse = util.isNetworkAvailable(this);
                if (!isNetWorkCanUse) {
                    ToastUtils.showIconToast(this.getApplicationContext(),
                            this.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
                } else {
                    // If no image file can be created, the camera is not started.
                    photoFile = createImageFile(this);

                    if (photoFile != null) {
                        takePhoto(photoFile, 1102, 1000, 2, 512, 512);
                    }
                }
                break;
            case R.id.btnUploadImage:
                pickFromGallery(null, 1101, 1001, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the pending-upload flag before finishing, so the upload step is marked as done
     * whether or not a photo was saved.
     */
    private void skipUpload() {
        ((JwApplication) getApplication()).setPhotoUploadPending(false);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like skip and is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            skipUpload();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPictureReady(int requestCode, Object result) {
        // A cancelled or empty result is ignored.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 1101: {
                Logger.log("PHOTO_PICKED_WITH_DATA");
                CommonUtils comm = new CommonUtils();
                Bitmap photo = (Bitmap) result;
                if (photo == null) {
                    Logger.log("photo null exit");
                    return;
                }
                // The file gets a fresh id as its name and is written at JPEG quality 100; the
                // stream is closed in finally even if compress throws.
                String name = comm.newFileId() + ".jpg";
                String status = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    File saveDir = new File(Constants.PHOTO_DIR);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    File f = new File(saveDir, name);
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        try {
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }

                        // The earlier file is deleted only after the new JPEG is written, so just
                        // the saved copy is left.
                        if (photoFile != null) {
                            boolean bDelete = photoFile.delete();
                            Logger.log("delete old file bDelete=" + bDelete);
                        }
                        photoFile = f;

                        Logger.log("new File name=" + photoFile.getAbsolutePath());

                        String mFileStr = photoFile.getAbsolutePath();
                        photoFile = new File(mFileStr);
                        currentUser.photoLocalPath = (photoFile.getAbsolutePath());
                        currentUser.doPhotochange();

                        // The card is saved before the change events are posted, so listeners that
                        // reload it see the new path.
                        CardDao.saveCard(this, currentUser);
                        EventBus.getDefault().post(new CardEvent(CardEvent.MY_CARD_CHANGED));
                        EventBus.getDefault().post(new CardEvent(CardEvent.PHOTO_CHANGED));

                        Intent servIntent = new Intent(UploadPhotoActivity.this,
                                MessageService.class);
                        this.startService(servIntent);

                        // A successful save closes the screen the same way skip does.
                        skipUpload();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, getString(R.string.updatephotofailed2));
                    }
                } else {
                    ToastUtils.makeText(this, this.getString(R.string.nosdcard),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1102: {
                Logger.log("PHOTO_TAKE_PHOTO");
                // The camera result is the capture File, which is shown in ImagePreview; that
                // screen's result comes back under 1105.
                photoFile = (File) result;
                try {
                    if (photoFile != null) {
                        Logger.log("mFile=" + photoFile.getAbsolutePath());
                        Intent intent = new Intent(this, ImagePreview.class);
                        intent.putExtra("imageUri", photoFile.getAbsolutePath());
                        startActivityForResult(intent, 1105);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1105:
                // ImagePreview returns the chosen path as "filepath"; the crop result then returns
                // to onPictureReady under 1101, where it is saved.
                if (data == null) {
                    Logger.log("Common.PREVIEW_IMAGE data null");
                    return;
                }
                String filePath = data.getStringExtra("filepath");
                if (filePath == null) {
                    Logger.log("Common.PREVIEW_IMAGE filePath null");
                    return;
                }

                photoFile = new File(filePath);
                cropPhoto(Uri.fromFile(photoFile), 1101, 1002);
                break;

        }
    }
}
