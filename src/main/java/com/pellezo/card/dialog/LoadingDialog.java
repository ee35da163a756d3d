/*
 * Shows a spinner beside a line of text in a dialog without a title bar; it cannot be cancelled,
 * so only a call to dismiss closes it.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, for work the user waits on.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(pad, 0, 0, 0);
		root.addView(messageView);
		setContentView(root);
	}

	/**
	 * Returns the dialog itself so calls can be chained, as in new
	 * LoadingDialog(c).setMessage(text).show().
	 */
	public LoadingDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
}
