/*
 * Dialog that asks the user to open the system notification settings. Its show count is kept in
 * preferences, and once that count reaches three, show does nothing. Either button logs an
 * analytics event and dismisses the dialog.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.system.SystemUtil;

public class CheckNotificationDialog extends Dialog implements View.OnClickListener {

    /**
     * Preference key under which the number of times the dialog was shown is stored.
     */
    private static final String KEY = "notification_permision_dialog";

    private static final int MAX_SHOW = 3;

    private Button mButton;
    private ImageButton mCloseButton;

    public CheckNotificationDialog(@NonNull Context context) {
        super(context, R.style.dialog_force_update);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_notification);

        mButton = (Button) findViewById(R.id.button);
        mCloseButton = (ImageButton) findViewById(R.id.close);

        mButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        // A touch outside the dialog does not dismiss it; only the buttons do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                SystemUtil.startNotificationSettingActivity(getContext());
                MobclickAgent.onEvent(getContext(), "NOTIFY_DIALOG_GO_OPEN");
                dismiss();
                break;
            case R.id.close:
                MobclickAgent.onEvent(getContext(), "NOTIFY_DIALOG_CLOSE");
                dismiss();
                break;
        }
    }

    /**
     * The count goes up only when the dialog is actually shown. Stored values 0, 1 and 2 show it
     * and save 1, 2 and 3, and at 3 the call returns without showing.
     */
    @Override
    public void show() {
        int count = PreferenceWrapper.get(KEY, 0);
        if (count < MAX_SHOW) {
            super.show();
            PreferenceWrapper.put(KEY, ++count);
            PreferenceWrapper.commit();


        }
    }
}
