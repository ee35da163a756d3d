package com.belveza.dragarea;

import android.view.View;

/**
 * A view that takes drops, with its listener. It remembers whether the finger is over it, so a
 * hover turns into entered (5), location (2) or exited (6), and nothing (0) while outside.
 */
class DragTarget {
	final DragListener listener;
	final View view;
	private boolean hovered;

	DragTarget(DragListener listener, View view) {
		this.listener = listener;
		this.view = view;
	}

	int hoverAction(boolean inTarget) {
		boolean was = hovered;
		hovered = inTarget;
		if (inTarget)
			return was ? 2 : 5;
		return was ? 6 : 0;
	}

	int dropAction(boolean inTarget) {
		hovered = false;
		return inTarget ? 3 : 0;
	}
}
