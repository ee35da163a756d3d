package com.pellezo.card.util.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;

/**
 * Notifications and the unread count on the launcher icon. The count goes to the launcher with
 * the BADGE_COUNT_UPDATE broadcast that launchers with icon badges listen for.
 */
public class LauncherUtil {

    /** The count of unseen messages. */
    public static final String KEY_SEE = "launcher_num_see";

    static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String CHANNEL_ID = "pellezo";

    /** Shows the count on the launcher icon; 0 removes it. */
    public static void setNum(int num) {
        Context context = JwApplication.getAppContext();
        Intent intent = new Intent(ACTION_BADGE);
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /** Posts the notification under id and shows num, kept under key, on the launcher icon. */
    public static void addNum(Notification notification, int id, int num, String key) {
        Context context = JwApplication.getAppContext();
        PreferenceWrapper.put(key, num);
        PreferenceWrapper.commit();
        manager(context).notify(id, notification);
        setNum(num);
    }

    /** Posts a notification that opens intent when tapped. */
    public static void showNotification(int id, String title, String text, Intent intent) {
        Context context = JwApplication.getAppContext();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channel(context))
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.jvicon).setContentTitle(title).setContentText(text)
                .setContentIntent(pending).setAutoCancel(true);
        manager(context).notify(id, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }
}
