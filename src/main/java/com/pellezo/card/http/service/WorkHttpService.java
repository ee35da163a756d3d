/*
 * Looks up the intent's action in a fixed table of server paths and copies the non-control extras
 * into string parameters. It sends them through HttpServiceHelper.request on the service thread
 * and passes code and bundle to the caller's ResultReceiver. That is the same code and bundle
 * contract HttpRequestCallBack reads.
 */
package com.pellezo.card.http.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the requests the screens send as intents, one after another on the service's worker thread.
 * The result goes to the receiver in extra "com.pellezo.card.extras.receiver" (none: not reported).
 */
public class WorkHttpService extends IntentService {

    public static final String EXTRA_RECEIVER = "com.pellezo.card.extras.receiver";
    /**
     * When true, a request that failed with RESULT_IO_ERROR is sent once more. Server errors and
     * failure statuses are not retried.
     */
    public static final String EXTRA_RETRY = "com.pellezo.card.extras.retry";

    /**
     * Action-to-path table. An intent whose action is missing here is dropped without a result.
     */
    private static final Map<String, String> PATHS = new HashMap<String, String>();

    static {
        PATHS.put("com.pellezo.card.http.action.logout", "/user/logout");
        PATHS.put("com.pellezo.card.action.push.create", "/push/create");
        PATHS.put("com.pellezo.card.action.push.statistics", "/push/statistics");
        PATHS.put("com.pellezo.card.http.action.lbsnear", "/lbs/near");
        PATHS.put("com.pellezo.card.http.action.nearpage", "/lbs/page");
        PATHS.put("com.pellezo.card.http.action.eraseposition", "/lbs/erase");
        PATHS.put("com.pellezo.card.action.getlicaiUrl", "/licai/url");
        PATHS.put("com.pellezo.card.http.action.addWorkInfo", "/resume/add");
        PATHS.put("com.pellezo.card.http.action.updateWorkInfo", "/resume/update");
        PATHS.put("com.pellezo.card.http.action.delWorkInfo", "/resume/delete");
    }

    public WorkHttpService() {
        super("WorkHttpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !PATHS.containsKey(intent.getAction())) {
            return;
        }
        String path = PATHS.get(intent.getAction());
        Map<String, String> params = new HashMap<String, String>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                // Keys with this prefix, such as the receiver and retry extras, steer the service
                // and are not sent to the server.
                if (key.startsWith("com.pellezo.card.extras.")) {
                    continue;
                }
                Object value = intent.getExtras().get(key);
                // Simple values are sent as text, for example Integer 5 as "5" and Boolean true as
                // "true". Other non-Serializable extras are left out.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    params.put(key, String.valueOf(value));
                } else if (value instanceof Serializable) {
                    // the resume of the work entry requests, as JSON
                    params.put(key, new Gson().toJson(value));
                }
            }
        }
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        Bundle data = new Bundle();
        int code = HttpServiceHelper.request(path, params, data);
        // A single retry at most. The fresh Bundle keeps the first attempt's error text out of the
        // second result.
        if (code == HttpRequestCallBack.RESULT_IO_ERROR && intent.getBooleanExtra(EXTRA_RETRY, false)) {
            data = new Bundle();
            code = HttpServiceHelper.request(path, params, data);
        }
        // Without a receiver the request still runs, but its outcome is discarded.
        if (receiver != null) {
            receiver.send(code, data);
        }
    }
}
