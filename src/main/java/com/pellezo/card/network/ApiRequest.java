package com.pellezo.card.network;

import java.util.Map;

/** A request sent by execute(); the counts the card screens show are read from the reply. */
public class ApiRequest extends NetworkCenter {

    private final String url;
    private final Map<String, String> params;
    private final String method;

    public ApiRequest(String url, Map<String, String> params, String method, String format) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    /** Sends the request: null when a 200 reply was read, else the error. */
    public String execute() {
        send(url, params, method);
        if (getError() != null) {
            return getError();
        }
        return getStatusCode() == 200 ? null : "HTTP " + getStatusCode();
    }

    public String getStatus() {
        return getResponseStatus();
    }

    private String field(String key) {
        return getDataJSONObject().optString(key);
    }

    public String getOwnerCount() {
        return field("ownerCount");
    }

    public String getNextCount() {
        return field("nextCount");
    }

    public String getCurPercent() {
        return field("curPercent");
    }

    public String getNextPercent() {
        return field("nextPercent");
    }

    public String getCardCount() {
        return field("cardCount");
    }

    public String getContactCount() {
        return field("contactCount");
    }

    public String getBeSavedCount() {
        return field("beSavedCount");
    }
}
