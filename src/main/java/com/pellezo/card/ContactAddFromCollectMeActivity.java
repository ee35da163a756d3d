/*
 * Shows a single count, read from the application's copy of my card, and a back button. Nothing is
 * fetched when the screen opens.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.app.JwApplication;

/** How many people saved my card, as the server last counted (stored on my card). */
public class ContactAddFromCollectMeActivity extends BaseActivity {

	/**
	 * Opens the screen without asking for a result.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, ContactAddFromCollectMeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_me);
		((TextView) findViewById(R.id.collect_count)).setText(getString(R.string.collect_me_count,
				JwApplication.getMyCard().getfContactedCount()));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
