package com.pellezo.card.network;

import org.json.JSONObject;

import java.util.Map;

/** A card request, sent at once by the constructor like NetworkCenter; the reply may carry a "card". */
public class CardService extends NetworkCenter {

    public CardService(String url, Map<String, String> params, String method, String format) {
        super(url, params, method, format);
    }

    public JSONObject getCardJSONObject() {
        return getDataJSONObject().optJSONObject("card");
    }
}
