package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.activity.settings.SettingAboutActivity;
import com.pellezo.card.activity.settings.SettingActivity;
import com.yn.framework.activity.YNCommonActivity;

/**
 * The settings screen the menu opens (settings, about, share the app), and the base of the
 * settings pages, which inherit {@link #share()}.
 */
public class PreActivity extends YNCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pre_settings, R.string.pre_settings_title);
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		for (int id : new int[] { R.id.pre_settings, R.id.pre_about, R.id.pre_share }) {
			View row = findViewById(id);
			if (row != null) {
				row.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.pre_settings) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (id == R.id.pre_about) {
			startActivity(new Intent(this, SettingAboutActivity.class));
		} else if (id == R.id.pre_share) {
			share();
		}
	}

	/** Offers the app's download text to the apps that can send text. */
	protected void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pre_share_text));
		startActivity(Intent.createChooser(intent, getString(R.string.pre_share)));
	}
}
