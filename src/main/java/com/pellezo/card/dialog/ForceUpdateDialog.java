package com.pellezo.card.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * Tells the user a new version is out and opens the app's store page to get it. A forced update
 * cannot be put off: the dialog has no "later" button and cannot be cancelled.
 */
public class ForceUpdateDialog extends Dialog {

	private final boolean forced;

	public ForceUpdateDialog(final Activity activity, String title, String text, boolean force) {
		super(activity);
		forced = force;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(!force);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(18);
		root.addView(titleView);
		TextView textView = new TextView(activity);
		textView.setText(text);
		root.addView(textView);
		LinearLayout buttons = new LinearLayout(activity);
		if (!force) {
			Button later = new Button(activity);
			later.setText(R.string.update_later);
			later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			buttons.addView(later, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		Button update = new Button(activity);
		update.setText(R.string.update_now);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No app can open the store page; keep the dialog as it is.
				}
				if (!forced) {
					dismiss();
				}
			}
		});
		buttons.addView(update, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}
}
