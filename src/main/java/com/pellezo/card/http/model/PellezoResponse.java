package com.pellezo.card.http.model;

import org.json.JSONObject;

/** A reply whose "data" object carries the account fields. */
public class PellezoResponse extends BaseResponse {

    public PellezoResponse(JSONObject json) {
        super(json);
    }

    public ResponseDataBean getData() {
        JSONObject data = getJson().optJSONObject("data");
        return new ResponseDataBean(data == null ? new JSONObject() : data);
    }
}
