// Stand-in for the Baidu mobile statistics SDK's StatService (not served on Maven Central).
// Analytics stand-in: it keeps the key, channel and user id it is given and writes events and page
// times to the log only; nothing is sent anywhere.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";
    private static String sAppKey;
    private static String sChannel;
    private static String sUserId;

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
        sChannel = channel;
    }

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    public static void start(Context context) {
        Log.d(TAG, "start key=" + sAppKey + " channel=" + sChannel);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " (" + label + ") user=" + sUserId);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }
}
