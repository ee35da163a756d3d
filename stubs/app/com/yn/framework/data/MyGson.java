// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.data;

import com.google.gson.Gson;

public class MyGson {
    private final Gson mGson = new Gson();

    public String toJSON(Object object) {
        return mGson.toJson(object);
    }
}
