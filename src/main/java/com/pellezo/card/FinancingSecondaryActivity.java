/*
 * Shows a second-level finance page whose URL comes from the intent data. It reuses the home
 * page's progress, error handling and RSA bridge, and adds a "SysInvoke" bridge so the page can
 * close the screen. start builds the intent, including "params" taken from the stored login mode
 * and user. The page is loaded once in onCreate when the network is up. A failed load shows the
 * error view, and tapping it reloads the page.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ParamsBuilder;
import com.pellezo.card.util.WebUtil;

/**
 * 理财二级页面
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class FinancingSecondaryActivity extends BaseActivity implements
		View.OnClickListener {
	
	WebView webView;

	ImageView spaceHolder;

	ProgressBar progressBar;

	TextView errorView;

	// Set by the web client when a load fails.
	boolean offline;

	String params;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financing_secondary);

		errorView = (TextView) findViewById(R.id.error_view);
		errorView.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv);
		spaceHolder = (ImageView) findViewById(R.id.spaceHolder);
		progressBar = (ProgressBar) findViewById(R.id.pbRound);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinancingSecondaryActivity.this.finish();
			}
		});

		// An intent without data gives an empty URL, which is passed on to WebUtil.loadUrl as it
		// is.
		url = getIntent().getData() != null ? getIntent().getData().toString():"";
		params = getIntent().getStringExtra("params");

		webView.setWebChromeClient(new SecondaryChromeClient(this));
		webView.setWebViewClient(new SecondaryWebClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setClickable(true);
		webView.addJavascriptInterface(new SecondaryRsaInterface(this),
				"RSAUtil");
		// Pages can call SysInvoke.close() from JavaScript to close this screen.
		webView.addJavascriptInterface(new SystemInvoke(), "SysInvoke");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
			WebUtil.loadUrl(this, webView, url, params);
		} else {
			progressBar.setVisibility(View.GONE);
			if (!offline) {
				spaceHolder.setVisibility(View.VISIBLE);
			} else {
				spaceHolder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the pages inside the web view first and closes the screen only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == errorView) {
			errorView.setVisibility(View.INVISIBLE);
			webView.reload();
			webView.setVisibility(View.VISIBLE);
			spaceHolder.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	// Opens the page at url. The params extra is built from values stored in AppPreferences.
	public static void start(Activity a, String url) {
		Intent intent = new Intent(a, FinancingSecondaryActivity.class);
		intent.setData(Uri.parse(url));
		String loginMode = AppPreferences.getString("loginMode", "5");
		// A stored mode of "5", which is also the default, gives mode 0 and user id 0. Any other
		// mode gives mode 1 with the stored user id, which must then parse as an int.
		int mode = loginMode.equals("5") ? 0 : 1;
		String userId = AppPreferences.getString("userID", "");
		String userName = AppPreferences.getString("username", "");
		intent.putExtra(
				"params",
				ParamsBuilder.build(1, Integer.parseInt(mode == 0 ? "0" : userId),
						CommonUtils.isNotEmpty(userName) ? userName : "", mode));
		a.startActivity(intent);
	}

	public class SystemInvoke {

		/**
		 * 结束当前页面
		 */
		@JavascriptInterface
		public void close(){
			// finish() is not called inside the JavaScript call itself. It is posted through a
			// Handler made on the calling thread.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	/** RSA for the page (JavaScript name "RSAUtil"), as on the finance home page. */
	static class SecondaryRsaInterface extends FinancingActivity.RsaJsInterface {
		SecondaryRsaInterface(Activity activity) {
			super(activity);
		}
	}

	/** Shows the round progress while the page loads. */
	static class SecondaryChromeClient extends FinancingActivity.FinancingChromeClient {
		SecondaryChromeClient(FinancingSecondaryActivity activity) {
			super(activity.progressBar);
		}
	}

	/** Keeps the pages in the web view; a failed load shows the error view, which retries on a tap. */
	static class SecondaryWebClient extends FinancingActivity.FinancingWebClient {
		private final FinancingSecondaryActivity activity;

		SecondaryWebClient(FinancingSecondaryActivity activity) {
			// The parent is given no activity, so setOffline is overridden below. The parent's
			// version would read that null reference.
			super(null, activity.progressBar, activity.spaceHolder, activity.errorView);
			this.activity = activity;
		}

		/**
		 * Marks this screen offline instead of the home page.
		 */
		@Override
		void setOffline() {
			activity.offline = true;
		}
	}
}
