// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.controller;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.finals.SysConstants;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the server requests that {@code R.array.jw_*} entries describe and calls the owner
 * ({@code mMethodObj}) back by method name on the main thread.
 * <p>
 * An entry's items: 0 the path on the server ({@link SysConstants#toServer}), 1 GET or POST,
 * 2 the comma-separated parameter names, in the order {@link #sendMessage} gets the values,
 * 3 the owner's success method, 4 its failure method (each takes the reply String; empty for
 * none), 5 optionally the call number ({@link BackTask#callInterface}). The logged-in user's
 * {@code userId} and {@code token} go with every request unless the entry names them. The
 * request runs off the main thread (HttpURLConnection, form-encoded UTF-8). HTTP 200 with a reply
 * whose "status" is "0" (or that has none) is a success: {@link #visitSuccess} sees the reply
 * first, on the worker thread, and its result goes to the success method. Anything else goes to
 * the failure method: the server's reply, or {"status":"-1","message":...} when none came.
 */
public class BaseController {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "yn-worker");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected YNCommonActivity mActivity;
    protected Object mMethodObj;

    /** The owner gets the callbacks; an owner that is a screen is also the controller's activity. */
    public BaseController(Object methodObj) {
        mMethodObj = methodObj;
        if (methodObj instanceof YNCommonActivity) {
            mActivity = (YNCommonActivity) methodObj;
        }
    }

    public BaseController(Object methodObj, YNCommonActivity activity) {
        mMethodObj = methodObj;
        mActivity = activity;
    }

    public void sendMessage(int arrayId, String... params) {
        final BackTask task = describe(arrayId, params);
        final Object owner = mMethodObj;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                boolean ok = false;
                Object result = null;
                try {
                    HttpURLConnection conn = open(task);
                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    reply = in == null ? "" : read(in);
                    conn.disconnect();
                    ok = code == HttpURLConnection.HTTP_OK && isStatusOk(reply);
                    if (ok) {
                        result = visitSuccess(reply, task);
                    } else if (TextUtils.isEmpty(reply)) {
                        reply = error("HTTP " + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                    if (reply == null) {
                        reply = error(String.valueOf(e.getMessage()));
                    }
                }
                final boolean success = ok;
                final Object value = ok ? result : reply;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        call(owner, success ? task.successMethod : task.failMethod, value);
                    }
                });
            }
        });
    }

    /** Looks at a successful reply before the owner gets it; the returned value is handed on. */
    public Object visitSuccess(Object result, BackTask task) {
        return result;
    }

    private BackTask describe(int arrayId, String[] params) {
        Resources res = (mActivity != null ? mActivity : ContextManager.getContext()).getResources();
        String[] items = res.getStringArray(arrayId);
        BackTask task = new BackTask();
        task.arrayId = arrayId;
        task.path = item(items, 0);
        task.method = TextUtils.isEmpty(item(items, 1)) ? "GET" : item(items, 1).toUpperCase();
        task.names = TextUtils.isEmpty(item(items, 2)) ? new String[0] : item(items, 2).split(",");
        task.values = params == null ? new String[0] : params;
        task.successMethod = item(items, 3);
        task.failMethod = item(items, 4);
        if (!TextUtils.isEmpty(item(items, 5))) {
            task.callInterface = Integer.parseInt(item(items, 5).trim());
        }
        return task;
    }

    private static String item(String[] items, int i) {
        return i < items.length && items[i] != null ? items[i] : "";
    }

    private static HttpURLConnection open(BackTask task) throws Exception {
        List<String> names = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < task.names.length && i < task.values.length; i++) {
            String name = task.names[i].trim();
            names.add(name);
            append(query, name, task.values[i]);
        }
        if (!names.contains("userId")) {
            append(query, "userId", UserSharePreferences.getId());
        }
        if (!names.contains("token")) {
            append(query, "token", UserSharePreferences.getToken());
        }
        String url = SysConstants.toServer(task.path);
        boolean post = "POST".equals(task.method);
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(task.method);
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    private static void append(StringBuilder query, String name, String value) throws Exception {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** A reply that is not a JSON object, or has no "status", or status "0". */
    private static boolean isStatusOk(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return !json.has("status") || "0".equals(json.optString("status"));
        } catch (Exception e) {
            return true;
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("status", "-1").put("message", message).toString();
        } catch (Exception e) {
            return "{\"status\":\"-1\"}";
        }
    }

    /** Calls owner.name(value): a one-argument method found by name; a String parameter gets the value as text. */
    private static void call(Object owner, String name, Object value) {
        if (owner == null || TextUtils.isEmpty(name)) {
            return;
        }
        Method method = find(owner.getClass(), name.trim());
        if (method == null) {
            throw new IllegalStateException(owner.getClass().getName() + " has no method " + name + "(String)");
        }
        Class<?> type = method.getParameterTypes()[0];
        Object arg = value;
        if (value != null && !type.isInstance(value) && type == String.class) {
            arg = String.valueOf(value);
        }
        try {
            method.setAccessible(true);
            method.invoke(owner, arg);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method find(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                    return m;
                }
            }
        }
        return null;
    }
}
