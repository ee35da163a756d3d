package com.pellezo.card;

import android.view.View;

/**
 * Click listener that closes the given activity, like the back button.
 */
class CardingActivity$2 implements View.OnClickListener {
	final CardingActivity activity;

	CardingActivity$2(final CardingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
