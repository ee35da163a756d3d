/*
 * Builds a title-less dialog in code: a horizontal row holding an indeterminate spinner and a
 * checking message, with 16 dp padding.
 */
package com.pellezo.card.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * The spinner shown while the cards not yet in the phone's contacts are being looked for.
 */
public class SaveContactLoadingDialog extends Dialog {

	public SaveContactLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither the back key nor a tap outside closes the dialog, so whoever shows it must
		// dismiss it.
		setCancelable(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 dp to pixels, which is 32 px at density 2.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.save_contact_checking);
		// The left padding keeps the message from touching the spinner.
		text.setPadding(pad, 0, 0, 0);
		root.addView(text);
		setContentView(root);
	}
}
