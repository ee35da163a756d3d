package com.pellezo.card.entity.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellezo.card.config.AccountType;
import com.yn.framework.system.ContextManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user: the server's login reply (a JSON object, keys as the server sends them),
 * kept in the preferences file "user_login".
 */
public class UserLoginRepository {
    public static final int LOGIN_TYPE_NONE = 4;
    private static final String KEY = "user";

    private static SharedPreferences prefs() {
        return ContextManager.getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
    }

    /** The stored user (an empty one, login type 4, when nobody is logged in). */
    public static IUserLoginEntity get() {
        String s = prefs().getString(KEY, null);
        try {
            return new Entity(s == null ? new JSONObject() : new JSONObject(s));
        } catch (JSONException e) {
            return new Entity(new JSONObject());
        }
    }

    /** Stores {@code data} as the user, replacing the stored one. */
    public static IUserLoginEntity putWithReplace(JSONObject data) {
        Entity e = new Entity(data);
        e.commit();
        return e;
    }

    public static void clean() {
        prefs().edit().remove(KEY).commit();
    }

    private static class Entity implements IPhoneUserEntity, IThirdUserEntity {
        private final JSONObject json;

        Entity(JSONObject json) {
            this.json = json;
        }

        private Entity put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            // written through at once: some callers set a value without commit()
            commit();
            return this;
        }

        @Override
        public int getLoginType() {
            // a user stored without a type was stored by the phone registration
            return json.length() == 0 ? LOGIN_TYPE_NONE : json.optInt("loginType", AccountType.MOBILE);
        }

        @Override
        public String getMobile() {
            return json.optString("mobile", json.optString("username"));
        }

        @Override
        public String getSinawb() {
            return json.optString("sinawb");
        }

        @Override
        public IThirdUserEntity setSetPassword(int setPassword) {
            return put("setPassword", setPassword);
        }

        @Override
        public IPhoneUserEntity setUsername(String username) {
            return put("username", username);
        }

        @Override
        public IPhoneUserEntity setUserId(String userId) {
            return put("userId", userId);
        }

        @Override
        public IPhoneUserEntity setToken(String token) {
            return put("token", token);
        }

        @Override
        public IPhoneUserEntity setPassword(CharSequence password) {
            return put("password", password == null ? null : password.toString());
        }

        @Override
        public IPhoneUserEntity setTimestamp(Long timestamp) {
            return put("timestamp", timestamp);
        }

        @Override
        public IPhoneUserEntity setCountryCode(int countryCode) {
            return put("countryCode", countryCode);
        }

        @Override
        public void commit() {
            prefs().edit().putString(KEY, json.toString()).commit();
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
