package com.pellezo.card.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.pellezo.card.view.WithClearerEditText;
import com.yn.framework.review.YNTextWatcher;

/**
 * A search field with a clear button (an input with a clearer). It tells its listener each key
 * typed and when searching starts (the key becomes non-empty) or stops (the key is cleared).
 */
public class JwSearchBar extends WithClearerEditText {

	public interface OnSearchListener {
		void onSearchKeyChanged(String key);

		void onSearchStateChanged(boolean searching);
	}

	private OnSearchListener listener;
	private boolean searching;

	public JwSearchBar(Context context) {
		this(context, null);
	}

	public JwSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputHint(android.R.string.search_go);
		getInput().addTextChangedListener(new YNTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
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
	}

	public void setSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}
}
