package com.belveza.dragarea;

import android.view.View;

/**
 * Receives the drag events of a DragArea for the view it was added with.
 */
public interface DragListener {
	void onDrag(View view, DragEvent event);
}
