/*
 * Writes debug and error lines to the Android log, under the fixed tag or one the caller gives.
 * String.valueOf turns a null message into the text "null".
 */
package com.pellezo.card.tool;

import android.util.Log;

/** Debug log lines under the app's tag. */
public final class DebugLog {

    private static final String TAG = "pellezo";

    private DebugLog() {
    }

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logd(String tag, String msg, Throwable e) {
        Log.d(tag, String.valueOf(msg), e);
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
