/*
 * Shows the logged-in account name, labelled e-mail or mobile by the account type, and opens the
 * screen to change it.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;

/** My login account (a mobile number or an e-mail address) and the way to change it. */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.account_change).setOnClickListener(this);
	}

	/**
	 * The values are read again on each resume, so a change made on the change screen shows on
	 * return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int type = JwApplication.getInstance().getAccountType();
		boolean email = type == AccountType.EMAIL || type == AccountType.SINA_EMAIL;
		((TextView) findViewById(R.id.account_label)).setText(email ? R.string.lbEmail : R.string.lbMobile);
		((TextView) findViewById(R.id.account_name)).setText(AppPreferences.getString("username", ""));
	}

	@Override
	public void onClick(View v) {
		// Any click but account_change, back included, closes the screen.
		if (v.getId() == R.id.account_change) {
			startActivity(new Intent(this, ModifyMobileActivity.class));
		} else {
			finish();
		}
	}
}
