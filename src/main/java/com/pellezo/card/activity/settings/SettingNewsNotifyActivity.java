/*
 * Shows whether the system allows this app's notifications and opens the system notification
 * settings on tap. The state is read in onResume, so coming back from the system page refreshes
 * it.
 */
package com.pellezo.card.activity.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;

/**
 * New-message notifications: whether the system lets the app notify, and the way to the system's
 * notification settings for the app.
 */
public class SettingNewsNotifyActivity extends YNCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_news_notify, R.string.setting_news_notify);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.setting_notify_system);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists only from API 24, so earlier versions always show the
        // state as on; from 24 the NotificationManager's answer is used.
        boolean enabled = Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
        ((TextView) findViewById(R.id.setting_notify_state)).setText(enabled ? R.string.jw_on : R.string.jw_off);
    }

    @Override
    public void onClick(View v) {
        // super.onClick keeps the framework's handling; only the system-settings row is added
        // here.
        super.onClick(v);
        if (v.getId() == R.id.setting_notify_system) {
            SystemUtil.startNotificationSettingActivity(this);
        }
    }
}
