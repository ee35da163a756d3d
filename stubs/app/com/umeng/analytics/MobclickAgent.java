// Stand-in for the Umeng analytics SDK's MobclickAgent (not served on Maven Central).
// Analytics stand-in: events are written to the log only, nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", "event " + eventId + " label " + label);
    }
}
