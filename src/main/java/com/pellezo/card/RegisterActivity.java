/*
 * Collects a mobile number and a verify code and passes them on. "Get code" checks the number with
 * CommonUtils.isMobile and asks the server, through the static sendCode, to text a code to the
 * number with the "86+" prefix. SendCodeCallback then shows the outcome in a toast. "Next" checks
 * the number again and that a code was typed, then passes the bare number, the code and the prefix
 * to SetPasswordActivity and closes. The code itself is not checked on this screen.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration, first half: the mobile number and the verify code the server sends to it. The
 * password is set on SetPasswordActivity, which sends both to the server.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** Country prefix of a mobile account, as SetPasswordActivity puts it before the number. */
	static final String CITY_NUM = "86+";

	/**
	 * Both fields are read fresh on each click and trimmed, so stray spaces around the number or
	 * the code are ignored.
	 */
	private EditText phoneInput;
	private EditText codeInput;

	/** Opens registration; from tells where it was asked for (0 guide, 1 card, 2 me tab, 3 message). */
	public static void start(Context context, int from) {
		// With no extras the intent carries only "from".
		start(context, from, null);
	}

	public static void start(Context context, int from, Bundle extras) {
		Intent intent = new Intent(context, RegisterActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// "from" is put after the extras are copied, so it replaces any "from" already in the
		// extras bundle.
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * Same as start(context, from).
	 */
	public static void launch(Context context, int from) {
		start(context, from);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		phoneInput = (EditText) findViewById(R.id.register_phone);
		codeInput = (EditText) findViewById(R.id.register_code);
		findViewById(R.id.register_back).setOnClickListener(this);
		findViewById(R.id.register_get_code).setOnClickListener(this);
		findViewById(R.id.register_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so it is read even when the click is the back button.
		String phone = phoneInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_get_code:
			// A number that fails isMobile only shows a toast, and no request is sent.
			if (!CommonUtils.isMobile(phone)) {
				ToastUtils.makeText(this, getString(R.string.invalid_mobile), Toast.LENGTH_SHORT).show();
			} else {
				// The prefix is joined to the number with no separator, so 13812345678 is sent as
				// "86+13812345678".
				sendCode(this, CITY_NUM + phone, "register");
			}
			break;
		case R.id.register_next:
			String code = codeInput.getText().toString().trim();
			// The number is checked again here because it may have been edited after the code was
			// requested. The code is only required to be non-empty.
			if (!CommonUtils.isMobile(phone)) {
				ToastUtils.makeText(this, getString(R.string.invalid_mobile), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.makeText(this, getString(R.string.register_code_hint), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SetPasswordActivity.class);
				// The number goes without the prefix, and the prefix travels separately as
				// "citynum".
				intent.putExtra("username", phone);
				intent.putExtra("vc", code);
				intent.putExtra("citynum", CITY_NUM);
				startActivity(intent);
				// Closing here takes this screen out of the back stack once the user moves on to
				// the password.
				finish();
			}
			break;
		}
	}

	/** Asks the server to send a verify code to account, for registering or for a new password. */
	public static void sendCode(Context context, String account, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", account);
		params.put("type", type);
		// This returns at once, and the outcome arrives later in the callback.
		HttpServiceHelper.sendAsync("/user/sendcode", params, new SendCodeCallback(context));
	}

	/** Tells whether the verify code went out. */
	static class SendCodeCallback extends HttpRequestCallBack {

		SendCodeCallback(Context ctx) {
			// Both flags are false, so the request shows no progress dialog while the code is
			// being sent.
			super(ctx, false, false);
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			ToastUtils.makeText(mContext, mContext.getString(R.string.register_code_sent), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			String message = resultData.getMessage();
			// A null or empty server message falls back to the generic "code not sent" text.
			ToastUtils.makeText(mContext, TextUtils.isEmpty(message)
					? mContext.getString(R.string.register_code_fail) : message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onServerError(Exception error) {
			// Server errors and I/O errors both show the same slow-network text.
			ToastUtils.makeText(mContext, mContext.getString(R.string.network_isslow), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtils.makeText(mContext, mContext.getString(R.string.network_isslow), Toast.LENGTH_SHORT).show();
		}
	}
}
