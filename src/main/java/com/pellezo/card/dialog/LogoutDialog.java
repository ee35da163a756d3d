/*
 * Builds the confirmation dialog for signing out and performs the sign-out. Confirming closes the
 * application socket, runs loginOff and finishes the calling activity; any exception on that path
 * is printed and then ignored. loginOff notifies the server, unregisters push and the Sina
 * authorization, and stops the message service. It then opens the login screen in a fresh task and
 * resets the stored session values, counters and cached card data.
 */
package com.pellezo.card.dialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.util.manager.LauncherUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.ShakeMoneyDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;

/**
 * 退出账号dialog
 */
public class LogoutDialog {

    /**
     * get a logout dialog
     *
     * @param activity the context
     */
    public static JwAlertDialog getLogoutDialog(final Activity activity) {

        // A different message is shown while cards are still being copied to contacts, because
        // signing out also stops that copy.
        String msg = null;
        if (SaveToContactsHelper.isSavingCards()) {
            msg = activity.getString(R.string.makesurelogout_whilecardcopy);
        } else {
            msg = activity.getString(R.string.makesurelogout);
        }

        return new JwAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.logout))
                .setMessage(msg).setNegativeButton(
                        activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own beyond closing the dialog.
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).setPositiveButton(
                        activity.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The socket is closed before loginOff runs, and the activity is
                                // finished only if loginOff does not throw.
                                try {
                                    ((JwApplication) activity.getApplication()).closeSocket();
                                    LogoutDialog.loginOff(activity);
                                    activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .create();
    }

    /**
     * 退出账号清除群组等信息
     */
    public static void loginOff(Activity activity) {

        // Tells the server while the user id is still stored (it is reset to "0" below).
        Intent logout = new Intent(activity, WorkHttpService.class);
        logout.setAction("com.pellezo.card.http.action.logout");
        logout.putExtra("userId", PreferenceWrapper.get("userID", ""));
        activity.startService(logout);
        MiPushClient.unregisterPush(ContextManager.getContext());
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.SINA, null);
        GroupManageActivity.initGroup();
        activity.stopService(new Intent(activity, MessageService.class));
        // 清除所有通知
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // NEW_TASK together with CLEAR_TASK removes the current task so that the login screen
        // becomes its only activity. NO_HISTORY keeps the login screen off the back stack once the
        // user leaves it.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("isClose", true);
        activity.startActivity(intent);
        nm.cancelAll();
        // Stops any card copy that is still in progress. The same check chose the warning text in
        // getLogoutDialog.
        new SaveToContactsHelper(activity).stopSaving();
        // Closing the socket here as well means it is also closed when loginOff is called without
        // the dialog.
        JwApplication.getInstance().closeSocket();
        new TIMController().logout();

        // 退出时显示摇一摇
        ShakeMoneyDialog.isNeedShowYaoqianshu = true;
        PreferenceWrapper.put("close_yaoqianshu_count", 0);
        // This must run before "userID" is reset to "0" two lines below; otherwise the flag would
        // be stored under the reset id instead of the user who is leaving.
        PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "is_to_show_licai_yaoqianshu", true);

        PreferenceWrapper.put("login", "0");
        PreferenceWrapper.put("userID", "0");
        PreferenceWrapper.put("countryCode", "");
        PreferenceWrapper.put(UserSharePreferences.getId(), "tim_sign", "");
        // The first commit saves the reset session values. The flags put afterwards are saved by
        // the later commits.
        PreferenceWrapper.commit();
        // The static card counters are zeroed so that the next user does not see the previous
        // user's numbers.
        Card.faileNumber = 0;
        Card.newNumeber = 0;
        JwApplication.getMyCard().allClean();
        FindSameCardThread.clear();
        PreferenceWrapper.put("lead", "0");
        PreferenceWrapper.commit();
        // clear badge number while logout
        LauncherUtil.setNum(0);
        // 登出统计
        Behaviour.addAction("6006", activity);
        // 关闭主导航页
        if (NavigatTabActivity.sInstanceself != null) {
            NavigatTabActivity.sInstanceself.finish();
        }
        PreferenceWrapper.put("ismenuopen", false);
        PreferenceWrapper.commit();
        JwApplication.getInstance().removeContactsUpdateTimer();
        // Marks the groups for a rebuild the next time the main screen needs them.
        MainActivity.IS_RE_SET_GROUP = true;
    }
}
