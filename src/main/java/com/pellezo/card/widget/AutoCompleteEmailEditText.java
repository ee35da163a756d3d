/*
 * Extends AutoCompleteTextView with a text watcher that, on every change, installs a new adapter
 * whose items come from suggestions for the current text. Those items join the typed name to each
 * fixed domain the part after "@" still prefixes. The input methods forward to the view's own text
 * and selection.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.yn.framework.review.YNTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Account input that offers the common mail domains once the user has typed a name and "@".
 */
public class AutoCompleteEmailEditText extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com", "sohu.com",
			"gmail.com", "hotmail.com", "yahoo.com", "139.com" };

	public AutoCompleteEmailEditText(Context context) {
		super(context);
		init();
	}

	public AutoCompleteEmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A threshold of 1 lets the dropdown open from the first character.
		setThreshold(1);
		addTextChangedListener(new YNTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every suggestion begins with the whole typed text, so the adapter's prefix
				// filtering keeps them all.
				setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line,
						suggestions(s.toString())));
			}
		});
	}

	/** The addresses offered for {@code text}: none until it holds a name followed by "@". */
	static List<String> suggestions(String text) {
		List<String> list = new ArrayList<String>();
		int at = text.indexOf('@');
		// Returns no suggestions when there is no "@", when "@" comes first (an empty name) or
		// when a second "@" follows.
		if (at <= 0 || text.indexOf('@', at + 1) >= 0) {
			return list;
		}
		String name = text.substring(0, at);
		String typed = text.substring(at + 1);
		for (String domain : DOMAINS) {
			if (domain.startsWith(typed) && !domain.equals(typed)) {
				list.add(name + "@" + domain);
			}
		}
		return list;
	}

	public void setInputText(String text) {
		setText(text);
	}

	public Editable getInputText() {
		return getText();
	}

	public void setInputSelection(int index) {
		setSelection(index);
	}
}
