/*
 * Makes AlertDialogBuilder build a JwAlertDialog. The nested Builder overrides newDialog, so
 * create fills a JwAlertDialog instead of a plain AlertDialogView.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * An {@link AlertDialogView} made by its own {@link Builder}.
 */
public class JwAlertDialog extends AlertDialogView {

	public JwAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialogBuilder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected AlertDialogView newDialog(Context context) {
			return new JwAlertDialog(context);
		}

		/**
		 * These overrides only narrow the return type to Builder so chained calls keep the
		 * subclass. The int-resource setters are not overridden and still return
		 * AlertDialogBuilder.
		 */
		@Override
		public Builder setTitle(CharSequence text) {
			super.setTitle(text);
			return this;
		}

		@Override
		public Builder setMessage(CharSequence text) {
			super.setMessage(text);
			return this;
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public JwAlertDialog create() {
			// The cast holds because this Builder's newDialog returns a JwAlertDialog.
			return (JwAlertDialog) super.create();
		}
	}
}
