/*
 * Runs drag-and-drop inside one view group. A caller starts a drag with a data bundle and a
 * preview, the group takes over the touch stream, tells registered targets as the finger moves
 * over them, draws the preview under the finger and, on release, sends a drop to the targets that
 * accept it. Targets hear through their listeners with event code 1 for start, 3 for drop and 4
 * for end; hover codes come from each target's hoverAction. A drag lasts only while a finger is
 * down.
 */
package com.belveza.dragarea;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class DragArea extends ViewGroup {

	/**
	 * Keyed by listener, so adding the same listener again replaces its earlier view.
	 */
	private HashMap<DragListener, DragTarget> targets;
	
	private DragPreview dragPreview;
	private Bundle dragData;
	private boolean dragging;

	private boolean touchActive;
	private float touchX;
	private float touchY;

	private void init() {
		this.targets = new HashMap<DragListener, DragTarget>();

		this.touchActive = false;

		this.dragging = false;
		this.touchX = 0;
		this.touchY = 0;

		// Clears the no-draw flag that view groups set by default, so invalidate redraws the group
		// and the preview follows the finger.
		setWillNotDraw(false);
	}

	public DragArea(Context ctx) {
		super(ctx);
		init();
	}

	public DragArea(Context ctx, AttributeSet as) {
		super(ctx, as);
		init();
	}

	public DragArea(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init();
	}

	/*
	 * ViewGroup-related
	 */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The group's own size comes from super; each child is measured with the same specs as the
		// group.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each child is placed at the top left with its measured size.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child overlaps at the top left corner, whatever the group's bounds.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	public final void startDrag(Bundle data, DragPreview preview) {
		// An earlier drag is ended first, so its targets get the end event (4) before the new
		// start.
		if (this.dragging)
			this.endDrag();

		this.dragData = data;

		/**
		 * Notify all targets that a drag has started
		 */
		DragEvent event = new DragEvent(this.dragData, 1,
				0, 0);
		// The start event carries no position, so x and y are 0.
		for (DragTarget dt : this.targets.values()) {
			dt.listener.onDrag(dt.view, event);
		}

		this.dragging = true;

		// With no finger down the drag ends at once, so targets see the start followed straight
		// away by the end.
		if (this.touchActive) {
			this.dragPreview = preview;
			dispatchHover();
		} else {
			endDrag();
		}
	}

	public final void addTarget(View v, DragListener act) {
		// The view is the area tested for hovers and drops, and the listener is what gets told.
		this.targets.put(act, new DragTarget(act, v));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Positions are tracked before any drag, so a drag started mid-gesture draws its
			// preview at the current finger position.
			touchX = ev.getX();
			touchY = ev.getY();
			touchActive = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchActive = false;

			if (dragging)
				this.endDrag();
			break;
		}

		// Once dragging is true, returning true takes the rest of the gesture from the children,
		// so onTouchEvent receives it.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!this.dragging)
			return false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchX = ev.getX();
			touchY = ev.getY();
			dispatchHover();
			return true;

		case MotionEvent.ACTION_UP:
			touchX = ev.getX();
			touchY = ev.getY();
			// Every target is asked, but only those whose dropAction returns 3 get the drop event,
			// carrying the release point.
			for (DragTarget dt : this.targets.values()) {
				boolean inTarget = isPointInTarget(dt, (int) touchX,
						(int) touchY);

				int action = dt.dropAction(inTarget);

				// 3: dropped on this target
				if (action == 3) {
					DragEvent event = new DragEvent(this.dragData, action,
							(int) touchX, (int) touchY);

					dt.listener.onDrag(dt.view, event);
				}
			}

			this.invalidate();
			// endDrag then sends the end event (4) to all targets, including the one dropped on.
			this.endDrag();
			return false;

		case MotionEvent.ACTION_CANCEL:
			this.endDrag();
			return false;
		}

		return false;
	}

	/*
	 * Drag Drawing
	 */

	@SuppressLint("WrongCall")
	@Override
	public void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);

		if (this.dragging && this.dragPreview != null) {
			Point p = new Point();
			Point o = new Point();
			// measure fills p with the preview size and o with the point of the preview placed
			// under the finger.
			this.dragPreview.measure(p, o);

			c.save();
			// Scroll is added because the canvas is in scrolled content coordinates while the
			// touch point is in view coordinates.
			c.translate(this.touchX - o.x + getScrollX(), this.touchY - o.y
					+ getScrollY());
			this.dragPreview.draw(c);
			c.restore();
		}
	}

	private void endDrag() {
		DragEvent event = new DragEvent(this.dragData, 4, 0,
				0);
		for (DragTarget dt : this.targets.values()) {
			dt.listener.onDrag(dt.view, event);
		}

		this.dragging = false;

		this.invalidate();
	}

	private void dispatchHover() {
		// dispatch hover events
		for (DragTarget dt : this.targets.values()) {
			boolean inTarget = isPointInTarget(dt, (int) touchX, (int) touchY);

			int action = dt.hoverAction(inTarget);

			// A hover code of 0 means nothing changed for that target, and it is not told.
			if (action != 0) {
				DragEvent event = new DragEvent(this.dragData, action,
						(int) touchX, (int) touchY);

				dt.listener.onDrag(dt.view, event);
			}
		}

		this.invalidate();
	}
	
	private boolean isPointInTarget(DragTarget dragTarget, int x, int y) {
		// Starts as the target's own bounds and is turned into this group's coordinates.
		Rect r = new Rect(0, 0, dragTarget.view.getWidth(),
				dragTarget.view.getHeight());

		boolean inTarget = false;
		try {
			offsetDescendantRectToMyCoords(dragTarget.view, r);
			// Only horizontal scroll is taken off; any exception while converting counts as
			// outside.
			r.left -= getScrollX();
			r.right -= getScrollX();
			inTarget = r.contains(x, y);
		} catch (Exception e) {
		}
		return inTarget;
	}

}
