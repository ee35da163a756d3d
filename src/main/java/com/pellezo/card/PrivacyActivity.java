package com.pellezo.card;

import android.os.Bundle;

import com.yn.framework.activity.YNCommonActivity;

/**
 * The privacy policy (the about and privacy screens open it).
 */
public class PrivacyActivity extends YNCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_privacy, R.string.privacy_title);
    }
}
