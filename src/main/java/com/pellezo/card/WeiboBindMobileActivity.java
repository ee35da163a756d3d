package com.pellezo.card;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Binds a mobile number to an account that signed in with Weibo (extras "token", "uid", "wbName").
 * The Weibo SDK is not part of this build, so no Weibo sign-in exists to bind to: the screen says
 * so and closes.
 */
public class WeiboBindMobileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, R.string.weibo_oauth_unavailable, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
