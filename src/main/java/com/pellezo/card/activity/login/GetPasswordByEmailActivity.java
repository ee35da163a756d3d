/*
 * Checks the typed address and asks the server to mail a password reset to it. onCreate prefills
 * the input from the "username" extra and wires the back and submit buttons to onClick. Submit
 * trims the text and shows a toast when CommonUtils.isEmail rejects it. Otherwise it posts the
 * text as the "email" parameter to /user/resetpassword/email, and MailCallback handles the reply,
 * showing the server's message or a generic one on failure.
 */
package com.pellezo.card.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Password recovery by e-mail: the server mails a reset link to the account's address. Extra
 * "username" prefills the address.
 */
public class GetPasswordByEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before either button gets its listener, so onClick always finds it set.
	 */
	private EditText emailInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password_email);
		emailInput = (EditText) findViewById(R.id.get_password_email_input);
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			emailInput.setText(username);
		}
		findViewById(R.id.get_password_email_back).setOnClickListener(this);
		findViewById(R.id.get_password_email_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_password_email_back:
			finish();
			break;
		case R.id.get_password_email_submit:
			String email = emailInput.getText().toString().trim();
			if (!CommonUtils.isEmail(email)) {
				showToast(getString(R.string.invalid_email));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				HttpServiceHelper.sendAsync("/user/resetpassword/email", params, new MailCallback(this));
			}
			break;
		}
	}

	void showToast(String text) {
		ToastUtils.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The mail's reply: sent goes back to login; otherwise the reason is shown. */
	static class MailCallback extends GetPasswordActivity.ResetCallback {
		MailCallback(GetPasswordByEmailActivity activity) {
			super(activity, R.string.get_password_email_sent);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			String message = resultData.getMessage();
			// An empty server message falls back to the generic failure text; a non-empty one is
			// shown as it is.
			ToastUtils.show(activity, message.length() > 0 ? message : activity.getString(R.string.get_password_fail));
		}
	}
}
