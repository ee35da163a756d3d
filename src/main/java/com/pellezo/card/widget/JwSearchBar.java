package com.pellezo.card.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search field with a clear button. It tells its listener each key typed and when searching
 * starts (the key becomes non-empty) or stops (the key is cleared).
 */
public class JwSearchBar extends LinearLayout {

	public interface OnSearchListener {
		void onSearchKeyChanged(String key);

		void onSearchStateChanged(boolean searching);
	}

	private final EditText input;
	private OnSearchListener listener;
	private boolean searching;

	public JwSearchBar(Context context) {
		this(context, null);
	}

	public JwSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(android.R.string.search_go);
		final ImageView clear = new ImageView(context);
		clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clear.setVisibility(GONE);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
				boolean nowSearching = key.length() > 0;
				if (listener == null) {
					searching = nowSearching;
					return;
				}
				if (nowSearching != searching) {
					searching = nowSearching;
					listener.onSearchStateChanged(nowSearching);
				}
				if (nowSearching) {
					listener.onSearchKeyChanged(key);
				}
			}
		});
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}
}
