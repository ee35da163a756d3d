/*
 * Builds a fresh Dialog anchored to the bottom on every show call. It holds a centred title
 * (hidden when null), one clickable row per item in list order and a final cancel row. Picking an
 * item closes the dialog and then passes that item's text to the listener; cancel only closes it.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

import java.util.Arrays;
import java.util.List;

/**
 * A menu of text items shown at the bottom of the screen, with an optional title and a cancel
 * item. The text of the item picked goes to the listener.
 */
public class ListMenuFloatWindow {

	public interface OnItemListener {
		void onItemClick(String item);
	}

	private final Context context;
	private final OnItemListener listener;
	/**
	 * Replaced by each show, so it refers to the title of the latest menu.
	 */
	private TextView titleView;

	public ListMenuFloatWindow(Context context, OnItemListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(String[] items) {
		show(null, Arrays.asList(items));
	}

	public void show(String title, List<String> items) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, pad);
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		root.addView(titleView);
		// Each row's listener captures its own final item, so every row reports its own text.
		for (final String item : items) {
			root.addView(itemView(item, pad, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onItemClick(item);
				}
			}));
		}
		// Added after all the items, so the cancel row is always last.
		root.addView(itemView(context.getString(R.string.list_menu_cancel), pad, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}));
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private TextView itemView(String text, int pad, View.OnClickListener click) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(pad, pad, pad, pad);
		view.setOnClickListener(click);
		return view;
	}

	/** The title of the menu last shown (null before the first show). */
	public TextView getTitleTextView() {
		return titleView;
	}
}
