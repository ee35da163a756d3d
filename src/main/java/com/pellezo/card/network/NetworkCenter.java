package com.pellezo.card.network;

import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.finals.SysConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the server, sent at once in the caller's thread by the constructor. The url goes to
 * the server setting (SysConstants.toServer) with its path kept; GET sends the parameters as the query,
 * POST as a form body, with the session's token. The reply is a JSON object with "status" ("0" = OK)
 * and "message"; a session that a login elsewhere replaced is ended (LogoutController.singleLogout).
 */
public class NetworkCenter {

    private String error;
    private int statusCode;
    private String body;
    private JSONObject json = new JSONObject();

    public NetworkCenter(String url, Map<String, String> params, String method, String format) {
        send(url, params, method);
    }

    protected NetworkCenter() {
    }

    /** Sends the request; afterwards the getters read the reply. */
    protected final void send(String url, Map<String, String> params, String method) {
        error = null;
        statusCode = 0;
        body = null;
        json = new JSONObject();
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // The session's token goes along, so the server can refuse a session that a later
            // login of the same account replaced.
            String token = PreferenceWrapper.get("token", "");
            if (token.length() > 0 && (params == null || !params.containsKey("token"))) {
                query += (query.length() > 0 ? "&" : "") + "token=" + URLEncoder.encode(token, "UTF-8");
            }
            boolean get = "GET".equalsIgnoreCase(method);
            String target = SysConstants.toServer(url);
            if (get && query.length() > 0) {
                target += (target.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(get ? "GET" : "POST");
            conn.setRequestProperty("Accept", "application/json");
            if (!get) {
                byte[] data = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            statusCode = conn.getResponseCode();
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : read(in);
            if (statusCode == 200) {
                json = new JSONObject(body);
            }
            if (LogoutController.STATUS_SINGLE_LOGIN.equals(getResponseStatus())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogoutController.singleLogout(true);
                    }
                });
            }
        } catch (Exception e) {
            error = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** null when a reply came back and was read, else what went wrong. */
    public String getError() {
        return error;
    }

    /** The HTTP status of the reply. */
    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getResponseStatus() {
        return json.optString("status", null);
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getResult() {
        return json.optString("result");
    }

    public String getCount() {
        return json.optString("count");
    }

    public String getTimeStamp() {
        return json.optString("timestamp");
    }

    /** The reply's "messages" array as text ("[]" when missing). */
    public String getMessagesArray() {
        JSONArray a = json.optJSONArray("messages");
        return a == null ? "[]" : a.toString();
    }

    /** Ids of messages deleted on the server (empty when missing). */
    public JSONArray getDeleteMessageArray() {
        JSONArray a = json.optJSONArray("deleteMessages");
        return a == null ? new JSONArray() : a;
    }

    /** The whole reply object. */
    public JSONObject getDataJSONObject() {
        return json;
    }
}
