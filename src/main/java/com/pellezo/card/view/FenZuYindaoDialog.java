/*
 * Builds a guide dialog in code with a text and one button. Pressing the button dismisses the
 * dialog. It may then add a floating bar to the activity's content, but only when all of these
 * hold: CommonUtils.isActivityValid accepts the activity, the dialog has been shown, a per-user
 * finance page url is stored, and the display flag is not off. The bar's open text starts a view
 * intent for that url, and its close text removes the bar. Only show() sets the shown flag, so the
 * float needs show() to have run first.
 */
package com.pellezo.card.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.tool.CommonUtils;

/**
 * The guide to card groups ("分组引导"). Closing it may bring up the float that leads to the
 * current finance activity page.
 */
public class FenZuYindaoDialog extends Dialog {

	final Activity activity;
	/** Whether the guide has been shown. */
	boolean shown;

	public FenZuYindaoDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 density-independent pixels to pixels; at density 2.0 that is 32 px.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(activity);
		text.setText(R.string.fenzu_guide_text);
		root.addView(text);
		Button ok = new Button(activity);
		ok.setText(R.string.fenzu_guide_ok);
		final FenZuYindaoDialog dialog = this;
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				// The url is read under the user id stored as "userID"; an empty result means no
				// float appears.
				String str = AppPreferences.getUserString(AppPreferences.getString("userID", ""), "licai_activity_url", "");
				// The display flag defaults to true, so the float appears unless that key was
				// stored as false.
				if ((CommonUtils.isActivityValid(dialog.activity)) && (dialog.shown) && (!TextUtils.isEmpty(str)) && (AppPreferences.getBoolean("is_display_licai", true)))
					new FloatView(dialog.activity, str).show();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show(), so the button's check passes only once the dialog has actually
		// been shown.
		shown = true;
	}

	/**
	 * A small button floating over the activity's content that opens the finance activity page;
	 * its close mark removes it.
	 */
	static class FloatView {
		private final Activity activity;
		private final String url;

		FloatView(Activity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		void show() {
			// The bar goes into the activity's content FrameLayout, so it is drawn over the
			// activity's own layout.
			final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			final LinearLayout view = new LinearLayout(activity);
			view.setOrientation(LinearLayout.HORIZONTAL);
			TextView open = new TextView(activity);
			open.setText(R.string.fenzu_float_open);
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
			TextView close = new TextView(activity);
			close.setText(R.string.fenzu_float_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes only this bar; each FloatView.show() call adds a separate bar.
					content.removeView(view);
				}
			});
			view.addView(open);
			view.addView(close);
			// Bottom and right gravity place the bar in the lower right corner of the content.
			content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
	}
}
