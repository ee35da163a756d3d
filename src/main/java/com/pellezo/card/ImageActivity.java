package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.UploadRecord;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Shoot a card: the camera takes the picture (or the picture comes as extra "path"), the user sees
 * it and sends it to recognition (queued for the message service, which uploads it: status "0",
 * or "4" while offline) or shoots again.
 */
public class ImageActivity extends Activity implements View.OnClickListener {

    static final int REQUEST_CAPTURE = 1;

    private ImageView mPreview;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        mPreview = (ImageView) findViewById(R.id.preview);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_retake).setOnClickListener(this);
        mPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mPath)) {
            capture();
        } else {
            showPicture();
        }
    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showText(this, getString(R.string.no_camera));
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap bitmap = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (bitmap == null) {
            if (TextUtils.isEmpty(mPath)) {
                finish();
            }
            return;
        }
        try {
            mPath = save(bitmap);
            showPicture();
        } catch (IOException e) {
            ToastUtils.showText(this, getString(R.string.image_save_failed));
        }
    }

    private String save(Bitmap bitmap) throws IOException {
        File dir = new File(getFilesDir(), "card_images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "card_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private void showPicture() {
        Bitmap bitmap = BitmapFactory.decodeFile(mPath);
        if (bitmap != null) {
            mPreview.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                if (TextUtils.isEmpty(mPath)) {
                    capture();
                } else {
                    queue(mPath);
                }
                break;
            case R.id.btn_retake:
                capture();
                break;
        }
    }

    /** Queues the picture for upload and recognition and returns to the card holder. */
    private void queue(String path) {
        UploadRecord record = new UploadRecord();
        record.setId(UUID.randomUUID().toString());
        record.setUserId(AppPreferences.getString("userID", "0"));
        record.setLocalPath(path);
        record.setImagePath(path);
        record.setTime(String.valueOf(System.currentTimeMillis()));
        record.setUploadFlag("0");
        record.setStatus(CommonUtils.isNetworkAvailable(this) ? "0" : "4");
        record.setCardType("0");
        CardDao2.insert(this, record);
        startService(new Intent(this, MessageService.class));
        ToastUtils.showText(this, getString(R.string.image_queued));
        finish();
    }
}
