package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.entity.UploadRecord;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

import java.util.UUID;

/**
 * A card picture handed as extra "path": the user sees it and sends it to recognition (queued for
 * the message service, which uploads it: status "0", or "4" while offline) or shoots again. Shooting,
 * and opening without a picture, go through the camera screen ({@link CameraActivity}).
 */
public class ImageActivity extends Activity implements View.OnClickListener {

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

    /** Shooting goes through the camera screen, which queues the picture itself. */
    private void capture() {
        CameraActivity.open(this);
        finish();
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
                queue(mPath);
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
