package com.pellezo.card.http.model;

import org.json.JSONObject;

/** A server reply: "status" ("0" = OK), "message", and the whole JSON object. */
public class BaseResponse {

    private final JSONObject json;

    public BaseResponse(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getStatus() {
        return json.optString("status", "");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public JSONObject getJson() {
        return json;
    }
}
