package com.pellezo.card.http.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.pellezo.card.network.NetworkCenter;

import java.util.HashMap;
import java.util.Map;

/** Sends a request to the server and hands its result to a callback's receiver. */
public class HttpServiceHelper {

    /** Register, or set the password of, an account with the verify code the server sent. */
    public static void setpassWord(Context ctx, String username, String password, String passwordConfirm,
                                   String verifyCode, String touristUser, HttpRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", username);
        params.put("password", password);
        params.put("passwordConfirm", passwordConfirm);
        params.put("verifyCode", verifyCode);
        params.put("touristUser", touristUser);
        sendAsync("/user/setpassword", params, callBack);
    }

    /** Sends the POST in the caller's thread; returns the result code and puts the reply into data. */
    public static int request(String path, Map<String, String> params, Bundle data) {
        NetworkCenter request = new NetworkCenter(path, params, "POST", "JSON");
        if (request.getError() != null) {
            data.putString(HttpRequestCallBack.KEY_ERROR, request.getError());
            return HttpRequestCallBack.RESULT_IO_ERROR;
        }
        if (request.getStatusCode() != 200) {
            data.putString(HttpRequestCallBack.KEY_ERROR, "HTTP " + request.getStatusCode());
            return HttpRequestCallBack.RESULT_SERVER_ERROR;
        }
        data.putString(HttpRequestCallBack.KEY_BODY, request.getBody());
        return "0".equals(request.getResponseStatus()) ? HttpRequestCallBack.RESULT_SUCCESS
                : HttpRequestCallBack.RESULT_FAILURE;
    }

    /** Sends the POST on a worker thread; the callback gets the result on the main thread. */
    public static void sendAsync(final String path, final Map<String, String> params, HttpRequestCallBack callBack) {
        final ResultReceiver receiver = callBack == null ? null : callBack.getReceiver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                int code = request(path, params, data);
                if (receiver != null) {
                    receiver.send(code, data);
                }
            }
        }, "http " + path).start();
    }
}
