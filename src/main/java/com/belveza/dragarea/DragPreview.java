package com.belveza.dragarea;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Draws what is dragged. measure fills the preview's size and the offset point that sits under the
 * finger.
 */
public interface DragPreview {
	void measure(Point size, Point offset);

	void draw(Canvas canvas);
}
