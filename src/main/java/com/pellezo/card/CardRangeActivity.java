package com.pellezo.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * My rank among the users by the number of cards held: how many I hold (extra "ownerCount"), the
 * share of users I am ahead of ("curPercent"), and how many more take me to the next level
 * ("nextCount", "nextPercent").
 */
public class CardRangeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_range);
		((TextView) findViewById(R.id.range_owner)).setText(getString(R.string.range_owner, value("ownerCount")));
		((TextView) findViewById(R.id.range_percent)).setText(getString(R.string.range_percent, value("curPercent")));
		((TextView) findViewById(R.id.range_next)).setText(getString(R.string.range_next, value("nextCount"),
				value("nextPercent")));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String value(String key) {
		String v = getIntent().getStringExtra(key);
		return v == null ? "0" : v;
	}
}
