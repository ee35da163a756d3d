// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.yn.framework.system.ContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A local key/value cache of items (plain objects), kept in memory and in SharedPreferences
 * ("yn_redis") as the item's class name and its Gson JSON, so items outlive the process.
 */
public class RedisClient {
    private static final Map<String, Object> CACHE = new HashMap<>();
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return ContextManager.getContext().getSharedPreferences("yn_redis", Context.MODE_PRIVATE);
    }

    public static synchronized void putItem(String key, Object item) {
        CACHE.put(key, item);
        if (item == null) {
            prefs().edit().remove(key).commit();
        } else {
            prefs().edit().putString(key, item.getClass().getName() + "\n" + GSON.toJson(item)).commit();
        }
    }

    /** The item stored under the key, or null. */
    public static synchronized Object getItem(String key) {
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }
        String stored = prefs().getString(key, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf('\n');
        try {
            Object item = GSON.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
            CACHE.put(key, item);
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
