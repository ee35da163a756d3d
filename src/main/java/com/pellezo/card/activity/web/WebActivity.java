/*
 * Loads the URL passed to open into a web view, keeping link taps inside it through a plain
 * WebViewClient.
 */
package com.pellezo.card.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellezo.card.R;

/** Shows a web page (the help pages) inside the app. */
public class WebActivity extends Activity {

    static final String EXTRA_URL = "url";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class).putExtra(EXTRA_URL, url);
        // A context that is not an activity, such as the application, has no task to start into,
        // so FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
