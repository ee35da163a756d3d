/*
 * Shows the finance home page in a WebView that has JavaScript turned on. The page can call RSA
 * public-key encryption through the "RSAUtil" bridge. The URL, with the caller's "params" extra
 * added, is loaded again on every onResume when the network is up. A failed load sets the offline
 * flag and shows the error view, and tapping that view reloads the page. The chrome client and web
 * client are written to be reused by the secondary finance page.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.util.WebUtil;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 理财超市
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class FinancingActivity extends BaseActivity implements View.OnClickListener{

	String url = "https://finance.example/object/wap/app/licaisupermarket";
	
	WebView webView;
	
	ImageView spaceHolder;
	
	ProgressBar progressBar;
	
	TextView errorView;
	
	// Set by the web client when a load fails and cleared by a retry tap. When there is no
	// network, onResume shows the placeholder image only while it is false, so after a failed load
	// the error view stays the one on screen.
	boolean offline;
	
	// Query parameters passed by the caller. WebUtil.buildUrl joins them to the URL each time
	// onResume loads the page.
	String params;
	
	private String userId;
	
	@Override
	public void onBackPressed() {
		// Back first moves back through the pages inside the web view. The screen closes only when
		// there is no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		}else
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financing);
		userId = AppPreferences.getString("userID", "");
		
		if(getIntent()!=null){
			params = getIntent().getStringExtra("params");
		}
		
		errorView = (TextView) findViewById(R.id.error_view);
		errorView.setOnClickListener(this);
		spaceHolder = (ImageView) findViewById(R.id.spaceHolder);
		progressBar = (ProgressBar) findViewById(R.id.pbRound);
		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setClickable(true);
		// Pages can call RSAUtil.encrypt(text, publicKey) from JavaScript.
		webView.addJavascriptInterface(new RsaJsInterface(this), "RSAUtil");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// LOAD_NO_CACHE makes every visit load the pages from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new FinancingChromeClient(this));
		webView.setWebViewClient(new FinancingWebClient(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
			// History is cleared before each load, so returning to the screen starts a fresh back
			// stack with this page at its root.
			webView.clearHistory();
			webView.loadUrl(WebUtil.buildUrl(url, params));
		} else {
			progressBar.setVisibility(View.GONE);
			if (!offline){
				spaceHolder.setVisibility(View.VISIBLE);
			}else{
				spaceHolder.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		if (v == errorView) {
			errorView.setVisibility(View.INVISIBLE);
			// A retry clears the offline flag and reloads the current page, then shows the web
			// view and progress again.
			offline = false;
			webView.clearHistory();
			webView.reload();
			webView.setVisibility(View.VISIBLE);
			spaceHolder.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * RSA for the page (JavaScript name "RSAUtil"): the page hands over the text and its public key
	 * and sends what comes back.
	 */
	static class RsaJsInterface {

		RsaJsInterface(Activity activity) {
		}

		/**
		 * The text encrypted with the Base64 X.509 public key (RSA/ECB/PKCS1Padding), in Base64;
		 * "" when the key or the text can't be used.
		 */
		@JavascriptInterface
		public String encrypt(String text, String publicKey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
				// The key is Base64 X.509 text, and the result is Base64 with no line breaks, so
				// it fits in one JavaScript string. Any failure, such as a bad key, text too long
				// for the key, or a null argument, is caught and returns "".
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/** Shows the round progress while the page loads. */
	static class FinancingChromeClient extends WebChromeClient {
		private final ProgressBar progressBar;

		FinancingChromeClient(FinancingActivity activity) {
			this(activity.progressBar);
		}

		/** Also serves the secondary finance page. */
		FinancingChromeClient(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar stays visible until the page reports 100 and is hidden at 100.
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Keeps the pages in the web view; a failed load shows the error view, which retries on a tap.
	 * Also serves the secondary finance page, which marks itself offline in {@link #setOffline()}.
	 */
	static class FinancingWebClient extends WebViewClient {
		private final FinancingActivity activity;
		private final ProgressBar progressBar;
		private final View spaceHolder;
		private final View errorView;

		FinancingWebClient(FinancingActivity activity) {
			this(activity, activity.progressBar, activity.spaceHolder, activity.errorView);
		}

		FinancingWebClient(FinancingActivity activity, ProgressBar progressBar, View spaceHolder, View errorView) {
			this.activity = activity;
			this.progressBar = progressBar;
			this.spaceHolder = spaceHolder;
			this.errorView = errorView;
		}

		/**
		 * This marks the home activity offline. Subclasses that serve another screen override it.
		 */
		void setOffline() {
			activity.offline = true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a failed load, the web view, placeholder and progress bar are hidden, and the
			// tappable error view is shown in their place.
			setOffline();
			view.setVisibility(View.INVISIBLE);
			spaceHolder.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
	}
}
