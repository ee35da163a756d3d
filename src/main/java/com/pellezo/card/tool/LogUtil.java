/*
 * Writes debug and info lines to the Android log, under the fixed tag or a given one.
 */
package com.pellezo.card.tool;

import android.util.Log;

/** Log lines under the app's tag. */
public final class LogUtil {

    private static final String TAG = "pellezo";

    private LogUtil() {
    }

    public static void d(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
