/*
 * Shows the editmingpian layout; nothing else is set up here.
 */
package com.pellezo.card;

import android.os.Bundle;

public class EditMingPian extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editmingpian);

	}
}
