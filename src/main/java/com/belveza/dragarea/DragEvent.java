package com.belveza.dragarea;

import android.os.Bundle;

/**
 * One drag event: the dragged data, the action (1 started, 2 location, 3 drop, 4 ended, 5 entered,
 * 6 exited, as android.view.DragEvent numbers them) and the touch point.
 */
public class DragEvent {
	public final Bundle data;
	public final int action;
	public final int x;
	public final int y;

	public DragEvent(Bundle data, int action, int x, int y) {
		this.data = data;
		this.action = action;
		this.x = x;
		this.y = y;
	}
}
