package com.pellezo.card.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The app's own alert dialog. {@link AlertDialogBuilder} fills it with a title, a message, an item
 * list and up to two buttons; subclasses may set their own content instead.
 */
public class AlertDialogView extends Dialog {

	TextView messageView;

	public AlertDialogView(Context context) {
		super(context);
	}

	public AlertDialogView(Context context, int theme) {
		super(context, theme);
	}

	/** Replaces the message text of a dialog built with a message. */
	public void setMessageText(String text) {
		if (messageView != null) {
			messageView.setText(text);
		}
	}
}
