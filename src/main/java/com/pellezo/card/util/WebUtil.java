package com.pellezo.card.util;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

/** Web pages opened with the app's query parameters. */
public final class WebUtil {

    private WebUtil() {
    }

    /** The url with the parameters appended to its query ("?" or "&"). */
    public static String buildUrl(String url, String params) {
        if (TextUtils.isEmpty(params)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
    }

    public static void loadUrl(Activity activity, WebView webView, String url, String params) {
        webView.loadUrl(buildUrl(url, params));
    }
}
