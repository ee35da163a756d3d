// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * A lenient JSON object: text that is not a JSON object reads as an empty one, and a missing key
 * reads as "" or 0.
 */
public class JSON {
    private JSONObject mObject;

    public JSON(String text) {
        try {
            mObject = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            mObject = new JSONObject();
        }
    }

    /** An object holding keys[i] = values[i]. */
    public JSON(String[] keys, Object[] values) {
        mObject = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            try {
                mObject.put(keys[i], values[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The value as text (an object or array as its JSON), "" when missing or null. */
    public String getString(String key) {
        if (mObject.isNull(key)) {
            return "";
        }
        return mObject.optString(key, "");
    }

    public int getInt(String key) {
        return mObject.optInt(key, 0);
    }

    /** Appends every key and its value as text to the two lists. */
    public void toKeyAndValue(List<String> keys, List<String> values) {
        Iterator<String> it = mObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            keys.add(key);
            values.add(getString(key));
        }
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
