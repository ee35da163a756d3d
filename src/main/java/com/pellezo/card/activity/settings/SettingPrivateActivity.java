/*
 * Two rows: one opens the in-app privacy policy screen, the other the system's detail settings
 * page for this app, where its permissions are managed. Listeners are registered by id in
 * setViewData and dispatched in onClick.
 */
package com.pellezo.card.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.PrivacyActivity;
import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;

/**
 * Privacy: the privacy policy and the system page of the app's permissions.
 */
public class SettingPrivateActivity extends YNCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_private, R.string.setting_private);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.setting_privacy_policy, R.id.setting_app_permission);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_privacy_policy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.setting_app_permission:
                SystemUtil.startAppDetailSettingActivity(this);
                break;
            // Other ids reach here after super.onClick and are left to the framework.
            default:
                break;
        }
    }
}
