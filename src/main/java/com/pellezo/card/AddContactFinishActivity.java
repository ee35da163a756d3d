/*
 * Shows a confirmation page whose title and body come straight from the caller's extras "title"
 * and "text". The single button closes it without setting a result.
 */
package com.pellezo.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** "Request sent": extras "title" and "text" are shown; the button goes back. */
public class AddContactFinishActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact_finish);
		((TextView) findViewById(R.id.tv_finish_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_finish_text)).setText(getIntent().getStringExtra("text"));
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the finish button is registered, so every click just closes the screen.
		finish();
	}
}
