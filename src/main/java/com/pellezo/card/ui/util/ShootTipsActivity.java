/*
 * Shows the card-photographing tips screen. A static open method starts it, and onCreate passes
 * its layout and title string to the framework's base activity.
 */
package com.pellezo.card.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;

/**
 * The tutorial on photographing cards well.
 */
public class ShootTipsActivity extends YNCommonActivity {

	public static void open(Context context) {
		context.startActivity(new Intent(context, ShootTipsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_shoot_tips, R.string.shoot_tips_title);
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return false;
	}
}
