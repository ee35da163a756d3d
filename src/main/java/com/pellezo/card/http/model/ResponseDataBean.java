package com.pellezo.card.http.model;

import org.json.JSONObject;

/** The "data" object of an account reply: userId, token, timestamp. */
public class ResponseDataBean {

    private final JSONObject data;

    public ResponseDataBean(JSONObject data) {
        this.data = data;
    }

    public String getUserId() {
        return data.optString("userId");
    }

    public String getToken() {
        return data.optString("token");
    }

    /** Milliseconds as text; "0" when missing. */
    public String getTimestamp() {
        return data.optString("timestamp", "0");
    }
}
