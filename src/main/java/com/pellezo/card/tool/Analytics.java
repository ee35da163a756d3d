package com.pellezo.card.tool;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Counts the user's actions by event id through the analytics SDK. */
public final class Analytics {

    private Analytics() {
    }

    public static void onEvent(String eventId, Context context) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** An event with one value, e.g. the network type when the main screen starts. */
    public static void onEventValue(String eventId, String value, Context context) {
        MobclickAgent.onEvent(context, eventId, value);
    }

    public static void trackEvent(String eventId, Context context) {
        onEvent(eventId, context);
    }
}
