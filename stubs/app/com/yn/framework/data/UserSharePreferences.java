// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yn.framework.system.ContextManager;

import java.util.ArrayList;

/**
 * The logged-in user's data in the app's default SharedPreferences (the file the app's own
 * preferences use): user id "userID", token "token", login flag "login" ("1" = logged in),
 * login name "username", and the IM socket's stored sign ("tim_sign" keys).
 */
public class UserSharePreferences {

    private static SharedPreferences prefs() {
        Context context = ContextManager.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /** The logged-in user's id, "0" when none is stored (the app's convention). */
    public static String getId() {
        return prefs().getString("userID", "0");
    }

    public static String getToken() {
        return get("token");
    }

    /** The name the user logged in with (phone number or e-mail). */
    public static String getLoginPhone() {
        return get("username");
    }

    /** A user is logged in: login flag "1" and a token. */
    public static boolean isLoad() {
        return "1".equals(get("login")) && !TextUtils.isEmpty(getToken());
    }

    /** The IM socket should run: a logged-in user with an id. */
    public static boolean isSocketLoad() {
        return isLoad() && !"0".equals(getId());
    }

    /** Forgets the stored IM session data, so the next register starts it afresh. */
    public static void clearSocket() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : new ArrayList<>(prefs.getAll().keySet())) {
            if (key.contains("tim_sign")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
