package com.pellezo.card.app;

import android.content.Intent;

/**
 * An upload/recognition status message for one card, as broadcast by the service that uploads
 * and recognises card images (extras "cardId", "imageId", "status", "isBack").
 */
public class AppListener {

    private final String mCardId;
    private final String mImageId;
    private final int mStatus;
    private final String mIsBack;

    public AppListener(Intent intent) {
        mCardId = intent.getStringExtra("cardId");
        mImageId = intent.getStringExtra("imageId");
        mStatus = intent.getIntExtra("status", 0);
        mIsBack = intent.getStringExtra("isBack");
    }

    public String getCardId() {
        return mCardId;
    }

    public String getImageId() {
        return mImageId;
    }

    /** 0 waiting, 1 uploading, 2 upload failed, 3 recognising, 4 recognised, 5 failed. */
    public int getStatus() {
        return mStatus;
    }

    /** "1" for the back side of a card. */
    public String getIsBack() {
        return mIsBack;
    }
}
