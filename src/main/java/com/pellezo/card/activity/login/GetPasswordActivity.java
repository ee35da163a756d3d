/*
 * Resets the account password by mobile number in two steps. The get-code button asks
 * RegisterActivity.sendCode for a code to "86+" and the number, with "password" as the third
 * argument. The submit button checks the number, code and new password and posts them to
 * /user/resetpassword. ResetCallback reports the outcome and, on success, finishes the activity it
 * was given.
 */
package com.pellezo.card.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.RegisterActivity;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.WithClearerEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Password recovery by mobile: the server sends a verify code to the number, and the code with a
 * new password sets the account's password. Extra "username" prefills the number.
 */
public class GetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText codeInput;
	private WithClearerEditText passwordInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password);
		phoneInput = (EditText) findViewById(R.id.get_password_phone);
		codeInput = (EditText) findViewById(R.id.get_password_code);
		passwordInput = (WithClearerEditText) findViewById(R.id.get_password_new);
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			phoneInput.setText(username);
		}
		findViewById(R.id.get_password_back).setOnClickListener(this);
		findViewById(R.id.get_password_get_code).setOnClickListener(this);
		findViewById(R.id.get_password_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The trimmed number is read for every button, back included.
		String phone = phoneInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.get_password_back:
			finish();
			break;
		case R.id.get_password_get_code:
			if (!CommonUtils.isMobile(phone)) {
				showToast(getString(R.string.invalid_mobile));
			} else {
				// The number is prefixed "86+", the same form the reset sends as userName:
				// "13812345678" becomes "86+13812345678".
				RegisterActivity.sendCode(this, "86+" + phone, "password");
			}
			break;
		case R.id.get_password_submit:
			String code = codeInput.getText().toString().trim();
			String password = passwordInput.getText().trim();
			// Checks run in order; the first that fails shows its message and nothing is sent.
			if (!CommonUtils.isMobile(phone)) {
				showToast(getString(R.string.invalid_mobile));
			} else if (TextUtils.isEmpty(code)) {
				showToast(getString(R.string.register_code_hint));
			} else if (!password.matches("^[\\d\\p{Punct}a-zA-Z]*$") || password.length() < 6
					|| password.length() > 16) {
				showToast(getString(R.string.passwordlengtherror_toast));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userName", "86+" + phone);
				params.put("verifyCode", code);
				params.put("password", password);
				HttpServiceHelper.sendAsync("/user/resetpassword", params, new ResetCallback(this));
			}
			break;
		}
	}

	void showToast(String text) {
		ToastUtils.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The reset's reply: done goes back to login; a wrong code or another failure is shown. */
	static class ResetCallback extends HttpRequestCallBack {
		/**
		 * Kept to show toasts and to finish the screen on success.
		 */
		final Activity activity;
		private final int doneText;

		ResetCallback(GetPasswordActivity activity) {
			this(activity, R.string.get_password_success);
		}

		/** Also the e-mail recovery's reply, which tells doneText when done. */
		ResetCallback(Activity activity, int doneText) {
			super(activity, false, false);
			this.activity = activity;
			this.doneText = doneText;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// The text depends on the constructor: get_password_success for this screen, the
			// caller's doneText for the e-mail recovery.
			ToastUtils.show(activity, activity.getString(doneText));
			activity.finish();
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// Status "15" shows the code-error text; any other failure status shows the general
			// failure text.
			ToastUtils.show(activity, activity.getString("15".equals(resultData.getStatus())
					? R.string.codeerror : R.string.get_password_fail));
		}

		@Override
		public void onServerError(Exception error) {
			// Server errors and I/O errors show the same network error.
			ToastUtils.showNetworkError(activity);
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtils.showNetworkError(activity);
		}
	}
}
