package com.pellezo.card.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.R;

/**
 * Shows a notification when the message service has fetched new messages (extras userId, count);
 * tapping it opens the main screen with NEW_MESSAGE_ABOARD. clearNewMessages removes it.
 */
public class NewMessageBroadcast extends BroadcastReceiver {

    public static final String ACTION = "com.pellezo.card.action.new_message";
    private static final String CHANNEL = "messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = intent.getStringExtra("userId");
        int count = intent.getIntExtra("count", 0);
        if (userId == null || count <= 0) {
            return;
        }
        Intent open = new Intent(context, NavigatTabActivity.class);
        open.putExtra("NEW_MESSAGE_ABOARD", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.new_message_channel), NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.new_message_title))
                .setContentText(context.getString(R.string.new_message_text, count))
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(userId, 1, b.getNotification());
    }

    /** Removes the new-message notification of the user. */
    public static void clearNewMessages(String userId) {
        NotificationManager nm = (NotificationManager) com.pellezo.card.app.JwApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(userId, 1);
    }
}
