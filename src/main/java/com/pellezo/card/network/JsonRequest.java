package com.pellezo.card.network;

import java.util.Map;

/** A request sent at once by the constructor whose reply carries "resultCode" ("0" = OK) and "resultBody". */
public class JsonRequest extends NetworkCenter {

    public JsonRequest(String url, Map<String, String> params, String method, String format) {
        super(url, params, method, format);
    }

    @Override
    public String getError() {
        String error = super.getError();
        return error == null && getStatusCode() != 200 ? "HTTP " + getStatusCode() : error;
    }

    public String getResultCode() {
        return getDataJSONObject().optString("resultCode", null);
    }

    public String getResultBody() {
        return getDataJSONObject().optString("resultBody");
    }
}
