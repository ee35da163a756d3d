/*
 * Infers the soft keyboard's state from onSizeChanged. When the width stays the same, a drop in
 * height counts as the keyboard showing and a rise as it hiding. keyboardShown remembers the last
 * state, so the listener hears only changes.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard opens or closes, seen as the
 * layout's height shrinking or growing back.
 */
public class KeyBoardListenRelativeLayout extends RelativeLayout {

	/**
	 * The negative codes passed to the listener for the two states.
	 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	public interface OnKeyboardChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private OnKeyboardChangeListener listener;
	private boolean keyboardShown;

	public KeyBoardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyBoardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) is skipped because there is nothing to compare, and so
		// are width changes such as rotation, where a height change says nothing about the
		// keyboard.
		if (oldh == 0 || oldw != w) {
			return;
		}
		boolean shown = h < oldh;
		// Repeated shrinks report only once: heights 1800 then 1000 then 900 give a single show
		// event.
		if (shown != keyboardShown) {
			// The state is updated even when no listener is set, so a listener added later starts
			// from the current state.
			keyboardShown = shown;
			if (listener != null) {
				listener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}
}
