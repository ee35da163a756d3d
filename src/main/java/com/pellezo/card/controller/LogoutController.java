/*
 * Handles a forced logout when the same account signs in elsewhere. singleLogout sets the IM
 * layer's force-offline flag and can post a system notification once. It may also build a
 * RemindAlertDialog on the current activity; dismissing that dialog closes the socket, logs the
 * user out and finishes the activity. The dialog is shown 300 ms later through the main looper.
 * Static fields are shared across calls so that repeated triggers reuse one dialog and one
 * notification. isShowing and dismiss let other code query or close the dialog, and
 * setNotificationNotShow re-arms the notification.
 */
package com.pellezo.card.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.util.ActivityLifecycleUtil;
import com.pellezo.card.util.manager.LauncherUtil;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;

/**
 * 注销
 */
public class LogoutController {
    /**
     * The server's reply status for a request made with a session that a later login of the same
     * account replaced.
     */
    public static final String STATUS_SINGLE_LOGIN = "10";
    /**
     * 单点登录的通知id
     */
    private static final int SINGLE_LOGIN_NOTIFY_ID = 22222;
    //抢登的dialog
    private static RemindAlertDialog mDialog;
    /**
     * Class name of the activity the dialog was last shown on; together with is, it lets the
     * delayed runnable skip showing a reused dialog again on that same activity.
     */
    private static String mLastActivityName;
    /**
     * Set true when the delayed runnable shows the dialog, and cleared only when the dismiss
     * cleanup succeeds.
     */
    private static boolean is = false;
    /**
     * Keeps the notification to at most one until setNotificationNotShow clears this flag.
     */
    private static boolean mHasShowNotification;

    /**
     * Lets the next singleLogout(true) post the notification again.
     */
    public static void setNotificationNotShow() {
        mHasShowNotification = false;
    }

    /**
     * 当账号在其他设备登录时，会执行该方法，对话框关闭时关闭socket连接
     */
    public static void singleLogout(boolean showNotification) {
        // Set on every call, before any check, even when no dialog ends up built.
        TIMController.TIM_FORCE_OFFLINE = true;
        if (showNotification && !mHasShowNotification) {
            showSaveSuccessNotification();
        }
        // A new dialog is built only when a user is loaded, no earlier dialog is visible, and the
        // foreground activity is neither the logo nor the login screen. Otherwise mDialog keeps
        // its previous value, which may be a built but unshown dialog.
        if (UserSharePreferences.isLoad() && (mDialog == null || !mDialog.isShowing())
                && !".LogoActivity".equals(SystemUtil.currentRunningActivity())
                && !".activity.login.LoginActivity".equals(SystemUtil.currentRunningActivity())) {
            final Activity activity = ActivityLifecycleUtil.getCurrentActivity();
            mDialog = new RemindAlertDialog(activity,
                    new int[]{R.string.jw_relogin}, R.string.logout,
                    R.string.jw_single_login,
                    new RemindAlertDialog.OnClickListener() {
                        @Override
                        public void onRemindItemClick(int whichItem, int remindType) {
                        }
                    });
            // The logout work runs here on dismissal, not when the button is clicked, because the
            // click listener does nothing.
            mDialog.setOnDissmissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        ((JwApplication) activity.getApplication()).closeSocket();
                        LogoutDialog.loginOff(activity);
                        activity.finish();
                        is = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally, so the next call builds a fresh dialog even if
                        // closing the socket or logging off throws.
                        mDialog = null;
                    }
                }
            });
            SystemUtil.printlnInfo("\u663e\u793a\u5355\u70b9\u767b\u5f55\u5bf9\u8bdd\u6846");
        }
        // Showing is posted to the main looper, so it runs on the UI thread whichever thread
        // called. Example: a dialog was shown on activity A (is true, mLastActivityName is A) and
        // a later call leaves that dialog in place; the runnable then returns without showing it
        // again.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserSharePreferences.isLoad()) {
                    if (mDialog == null || (is && TextUtils.equals(mLastActivityName, mDialog.mContext.getClass().getName()))) {
                        return;
                    }
                    if (mDialog != null && !mDialog.isShowing()) {
                        mLastActivityName = mDialog.mContext.getClass().getName();
                        is = true;
                        mDialog.show();
                    }
                }
            }
        }, 300);
    }

    public static boolean isShowing() {
        // Returns false when no dialog exists.
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public static void dismiss() {
        // Does nothing when no dialog has been built or the last one was already cleared.
        if (mDialog != null) {
            mDialog.close();
        }
    }

    /**
     * Builds a tap intent that opens NavigatTabActivity with singleLogin=true. NEW_TASK is needed
     * because the intent starts from the application context, and CLEAR_TOP brings an existing
     * instance forward. The same string resource is passed for both text arguments.
     */
    private static void showSaveSuccessNotification() {
        Intent intent = new Intent(JwApplication.getAppContext(),
                NavigatTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("singleLogin", true);
        LauncherUtil.showNotification(SINGLE_LOGIN_NOTIFY_ID, JwApplication.getAppContext()
                        .getString(R.string.jw_single_login_notify)
                , JwApplication.getAppContext()
                        .getString(R.string.jw_single_login_notify), intent);
        mHasShowNotification = true;
    }
}
