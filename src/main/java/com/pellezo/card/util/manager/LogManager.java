package com.pellezo.card.util.manager;

import android.util.Log;

/** The app's diagnostic log lines, to logcat. */
public class LogManager {

    private static final String TAG = "LogManager";

    public static void addLog(String text) {
        Log.i(TAG, text);
    }
}
