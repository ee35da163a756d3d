package com.pellezo.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.util.WebUtil;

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
	
	boolean offline;
	
	String params;
	
	private String userId;
	
	@Override
	public void onBackPressed() {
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
		webView.addJavascriptInterface(new RsaJsInterface(this), "RSAUtil");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new FinancingChromeClient(this));
		webView.setWebViewClient(new FinancingWebClient(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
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
			webView.clearHistory();
			webView.reload();
			webView.setVisibility(View.VISIBLE);
			spaceHolder.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
