/*
 * A dialog button listener that starts the my-card detail screen from the activity given at
 * construction, whichever button was pressed.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/** Opens my card to complete it. */
class FixCardListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	FixCardListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, MyCardDetailActivity.class));
	}
}
