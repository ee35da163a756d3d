package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Sina Weibo authorization (log in with Weibo, bind it, or fetch the Weibo nickname, extra
 * "weibo_action"). The Weibo SDK is not part of this build, so authorization never succeeds here:
 * the screen tells so and returns without the "success" result the callers look for.
 */
public class OauthActivity4Scope extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, R.string.weibo_oauth_unavailable, Toast.LENGTH_SHORT).show();
		Intent result = new Intent();
		result.putExtra("result", "cancel");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
