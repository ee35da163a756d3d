/*
 * Stores dialog settings in fields and builds the view tree in code only when create runs, so
 * setter order does not matter and the last call to each setter wins. create gets its instance
 * from the overridable newDialog, then stacks title, message, list and a button row vertically in
 * that order. It leaves out each part whose text or items are null. show is create followed by
 * Dialog.show, and each build makes a new dialog, so one builder can produce several.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds an {@link AlertDialogView}: title, message, a list of items and a positive and a
 * negative button. A button or an item dismisses the dialog, then calls its listener with the
 * dialog and {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE} or
 * the item index.
 */
public class AlertDialogBuilder {

	private final Context context;
	private CharSequence title;
	private CharSequence message;
	private CharSequence[] items;
	private DialogInterface.OnClickListener itemListener;
	private CharSequence positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private CharSequence negativeText;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * create passes this to Dialog.setCancelable at the end. It stays true unless changed, so by
	 * default the back key closes the dialog.
	 */
	private boolean cancelable = true;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder setTitle(int resId) {
		return setTitle(context.getString(resId));
	}

	public AlertDialogBuilder setTitle(CharSequence text) {
		title = text;
		return this;
	}

	/**
	 * setTitleRes, setTitleText, setMessageRes and the other alias setters only forward to the
	 * matching setter and add no behaviour.
	 */
	public AlertDialogBuilder setTitleRes(int resId) {
		return setTitle(resId);
	}

	public AlertDialogBuilder setTitleText(CharSequence text) {
		return setTitle(text);
	}

	public AlertDialogBuilder setMessage(int resId) {
		return setMessage(context.getString(resId));
	}

	public AlertDialogBuilder setMessage(CharSequence text) {
		message = text;
		return this;
	}

	public AlertDialogBuilder setMessageRes(int resId) {
		return setMessage(resId);
	}

	public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		this.items = items;
		itemListener = listener;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(context.getString(resId), listener);
	}

	public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public AlertDialogBuilder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(resId, listener);
	}

	public AlertDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getString(resId), listener);
	}

	public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public AlertDialogBuilder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(resId, listener);
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/** The dialog create() fills; builders of a dialog subclass return theirs. */
	protected AlertDialogView newDialog(Context context) {
		return new AlertDialogView(context);
	}

	public AlertDialogView create() {
		final AlertDialogView dialog = newDialog(context);
		// The no-title feature must be requested before setContentView. The title shown here is an
		// ordinary TextView inside the content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding in pixels: at density 2.0 that is 32 px, and the message gets half of
		// it, 16 px, above and below.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			root.addView(titleView);
		}
		if (message != null) {
			// The message view is kept on the dialog so setMessageText can change it later.
			// Without a message it stays null.
			dialog.messageView = new TextView(context);
			dialog.messageView.setText(message);
			dialog.messageView.setPadding(0, pad / 2, 0, pad / 2);
			root.addView(dialog.messageView);
		}
		if (items != null) {
			ListView list = new ListView(context);
			list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog is dismissed before the listener runs. The listener gets the
					// tapped row's position as which, e.g. 2 for the third item.
					dialog.dismiss();
					if (itemListener != null) {
						itemListener.onClick(dialog, position);
					}
				}
			});
			root.addView(list);
		}
		if (positiveText != null || negativeText != null) {
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Negative is added before positive, so with both set the negative button sits on the
			// left.
			if (negativeText != null) {
				buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
			}
			if (positiveText != null) {
				buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
			}
			root.addView(buttons);
		}
		// The root fills the window's width and wraps its height.
		dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public AlertDialogView show() {
		AlertDialogView dialog = create();
		dialog.show();
		return dialog;
	}

	public AlertDialogView showDialog() {
		return show();
	}

	private Button button(final AlertDialogView dialog, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(context);
		button.setText(text);
		// Width 0 with weight 1 splits the row equally among the buttons present: one button fills
		// it, and two get half each.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		return button;
	}
}
