/*
 * Gives the older screens a typed set of static calls that all end in the default preferences
 * store. Most calls forward straight to PreferenceWrapper. getLong and remove use the
 * SharedPreferences directly, building per-user keys with the same userKey. As a result, a value
 * written through either class is read back under the same key by the other. Writes are applied in
 * memory at once, and commit writes them to disk.
 */
package com.pellezo.card.app;

/**
 * The same store as {@link PreferenceWrapper}, under the typed names the older screens use.
 * The three-argument forms are per-user values ("userId_key").
 */
public class AppPreferences {

    public static String getString(String key, String def) {
        return PreferenceWrapper.get(key, def);
    }

    /**
     * For userId "42" and key "name", this reads the string stored under "42_name".
     */
    public static String getUserString(String userId, String key, String def) {
        return PreferenceWrapper.get(userId, key, def);
    }

    public static void putString(String key, String value) {
        PreferenceWrapper.put(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return PreferenceWrapper.get(key, def);
    }

    public static boolean getBoolean(String userId, String key, boolean def) {
        return PreferenceWrapper.get(userId, key, def);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceWrapper.put(key, value);
    }

    public static void putBoolean(String userId, String key, boolean value) {
        PreferenceWrapper.put(userId, key, value);
    }

    /**
     * A value stored under the key with another type makes SharedPreferences throw
     * ClassCastException. It does not return def.
     */
    public static int getInt(String userId, String key, int def) {
        return PreferenceWrapper.get(userId, key, def);
    }

    public static void putInt(String userId, String key, int value) {
        PreferenceWrapper.put(userId, key, value);
    }

    public static long getLong(String userId, String key, long def) {
        // PreferenceWrapper has no long overload, so the per-user key is built here with userKey.
        // This keeps it identical to the form the other per-user calls use.
        return PreferenceWrapper.preferences().getLong(PreferenceWrapper.userKey(userId, key), def);
    }

    public static void remove(String key) {
        // The removal is applied in memory and is seen by the next read at once. commit() writes
        // it to disk.
        PreferenceWrapper.preferences().edit().remove(key).apply();
    }

    public static void remove(String userId, String key) {
        remove(PreferenceWrapper.userKey(userId, key));
    }

    public static void commit() {
        PreferenceWrapper.commit();
    }
}
