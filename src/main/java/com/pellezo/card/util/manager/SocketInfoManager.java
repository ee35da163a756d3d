package com.pellezo.card.util.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pellezo.card.model.socket.SocketModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text messages sent through the IM channel: a JSON object with the "action" (e.g.
 * "SCAN_QR_CODE"), the sender "from", the receiving user "to" and the "body", itself JSON text.
 */
public class SocketInfoManager {

    public String toJson(String action, String from, String to, String body) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("from", from);
            json.put("to", to);
            json.put("body", body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    /** The message a received text holds; an empty model for text that is not one. */
    public SocketModel toModel(String text) {
        try {
            SocketModel model = new Gson().fromJson(text, SocketModel.class);
            return model != null ? model : new SocketModel();
        } catch (JsonSyntaxException e) {
            return new SocketModel();
        }
    }

    /** Whether a message is one to hand on: it names an action and its body is a JSON object. */
    public boolean startJson(SocketModel model) {
        if (model == null || TextUtils.isEmpty(model.getAction()) || TextUtils.isEmpty(model.getBody())) {
            return false;
        }
        try {
            new JSONObject(model.getBody());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
