/*
 * Shows the page at the URL passed to startThisActivity in a web view with JavaScript on, under
 * the framework's common title bar. setViewData is where the web view is set up and loaded.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;

/**
 * Our Weibo page in a web view (the follow-us screen opens it).
 */
public class JwWeiboActivity extends YNCommonActivity {

    static final String EXTRA_URL = "url";

    public static void startThisActivity(Context context, String url) {
        context.startActivity(new Intent(context, JwWeiboActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_jw_weibo, R.string.jw_weibo_title);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        WebView webView = (WebView) findViewById(R.id.weibo_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntentString(EXTRA_URL));
    }
}
