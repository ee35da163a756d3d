/*
 * Puts a single-line EditText and a clear icon side by side. A text watcher shows the icon only
 * while the text is non-empty, and clicking the icon empties the input, which makes the watcher
 * hide the icon again. The layout's inputType and hint attributes are read from the AttributeSet
 * and applied to the inner EditText, since the LinearLayout itself does not use them. The public
 * getters and setters forward to that inner input.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yn.framework.review.YNTextWatcher;

/**
 * A text input with a clear button that shows while it holds text. The layout's android:inputType
 * and android:hint go to the input.
 */
public class WithClearerEditText extends LinearLayout {

	/**
	 * The namespace under which the android: attributes are looked up by name in the AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final EditText input;
	private final ImageView clearer;

	public WithClearerEditText(Context context) {
		this(context, null);
	}

	public WithClearerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		input = new EditText(context);
		input.setSingleLine(true);
		if (attrs != null) {
			// When the layout sets no inputType, the input falls back to plain text.
			input.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
			// getAttributeResourceValue gives 0 unless the hint is a resource reference. 0 means
			// there is no hint to apply.
			int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
			if (hint != 0) {
				input.setHint(hint);
			}
		}
		clearer = new ImageView(context);
		clearer.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Starts hidden because the input starts empty.
		clearer.setVisibility(GONE);
		clearer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, and that call hides the clear icon.
				input.setText("");
			}
		});
		input.addTextChangedListener(new YNTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				clearer.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
		// A width of 0 with weight 1 gives the input all the width the clear icon leaves.
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(clearer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public String getText() {
		return input.getText().toString();
	}

	/**
	 * Returns the live Editable, so edits made through it change the input and fire its watchers.
	 */
	public Editable getInputText() {
		return input.getText();
	}

	public void setInputText(String text) {
		input.setText(text);
	}

	public void setInputHint(int resId) {
		input.setHint(resId);
	}

	/** The input itself, for a subclass that follows the typing. */
	protected EditText getInput() {
		return input;
	}
}
