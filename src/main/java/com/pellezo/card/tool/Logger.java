/*
 * Thin wrappers over android.util.Log: one-argument methods use the fixed tag, two-argument ones
 * the caller's tag. log, debug and debugText all write at debug level, while info and event write
 * at info.
 */
package com.pellezo.card.tool;

import android.util.Log;

/** Log lines at several levels, with the app's tag or a given one. */
public final class Logger {

    /**
     * Same tag as LogUtil, so filtering by it shows lines from both classes together.
     */
    private static final String TAG = "pellezo";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debugText(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void event(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Error level is only reachable with an explicit tag.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
