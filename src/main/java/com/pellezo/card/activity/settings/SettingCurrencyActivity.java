/*
 * Shows two switches: cloud recognition, stored per user as "camerasetting", and saving cards to
 * contacts, stored through Setting. setViewData loads both states before attaching the listener,
 * so the initial setChecked calls write nothing back. onCheckedChanged then saves each toggle as
 * it happens.
 */
package com.pellezo.card.activity.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.util.Setting;
import com.yn.framework.activity.YNCommonActivity;

/**
 * General settings: cloud recognition (the user's "camerasetting": "1" on, "2" off, the photo
 * screens read it) and saving recognised cards to the phone's contacts ({@link Setting}).
 */
public class SettingCurrencyActivity extends YNCommonActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCameraSetting;
    private CheckBox mSaveContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_currency, R.string.setting_currency);
    }

    @Override
    protected void initView() {
        super.initView();
        mCameraSetting = (CheckBox) findViewById(R.id.setting_camera);
        mSaveContacts = (CheckBox) findViewById(R.id.setting_save_contacts);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The key is scoped by the current user id ("0" when none); a missing value defaults to
        // "2", so recognition shows as off.
        mCameraSetting.setChecked("1".equals(PreferenceWrapper.get(PreferenceWrapper.get("userID", "0"), "camerasetting", "2")));
        mSaveContacts.setChecked(Setting.isSaveContacts());
        mCameraSetting.setOnCheckedChangeListener(this);
        mSaveContacts.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mCameraSetting) {
            // Committed at once, so later readers of the preference see the new value.
            PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "camerasetting", isChecked ? "1" : "2");
            PreferenceWrapper.commit();
        } else {
            // Any other button is the contacts switch, the only other view given this listener.
            Setting.setSaveContacts(isChecked);
        }
    }
}
