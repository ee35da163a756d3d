package com.pellezo.card.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preference store, the default preferences file (the framework's user data reads the
 * same file: "userID", "token", "login"). A plain key is global; get/put with a user id first store the
 * value under "userId_key", the form the code also builds by hand (userId + "_msgtimestamp").
 * A put is seen by the next get at once; {@link #commit()} writes the file to disk.
 */
public class PreferenceWrapper {

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(JwApplication.getAppContext());
    }

    /** The key a per-user value is stored under. */
    static String userKey(String userId, String key) {
        return userId + "_" + key;
    }

    /** The signed-in user's id, "0" when none is stored. */
    public static String getUserId() {
        return get("userID", "0");
    }

    public static String get(String key, String def) {
        return preferences().getString(key, def);
    }

    public static int get(String key, int def) {
        return preferences().getInt(key, def);
    }

    public static boolean get(String key, boolean def) {
        return preferences().getBoolean(key, def);
    }

    public static String get(String userId, String key, String def) {
        return get(userKey(userId, key), def);
    }

    public static int get(String userId, String key, int def) {
        return get(userKey(userId, key), def);
    }

    public static boolean get(String userId, String key, boolean def) {
        return get(userKey(userId, key), def);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void put(String userId, String key, String value) {
        put(userKey(userId, key), value);
    }

    public static void put(String userId, String key, int value) {
        put(userKey(userId, key), value);
    }

    public static void put(String userId, String key, boolean value) {
        put(userKey(userId, key), value);
    }

    public static void commit() {
        preferences().edit().commit();
    }
}
