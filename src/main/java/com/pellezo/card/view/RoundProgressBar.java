/*
 * Draws a progress ring with the percentage in its centre. setMax and setProgress validate and
 * store the two values under the object lock and call postInvalidate, which works from any thread.
 * onDraw then derives the stroke width, the arc sweep and the centred text from those values.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress out of max, the percentage in the middle.
 */
public class RoundProgressBar extends View {

	/**
	 * The paint and oval are reused on every draw to avoid allocating during drawing, so onDraw
	 * sets the style, width and colour again before each use.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * max only changes through setMax, which rejects zero and negatives, so the divisions in
	 * onDraw never divide by zero.
	 */
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMax() {
		return max;
	}

	/** Ignored unless positive. */
	public synchronized void setMax(int max) {
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Kept between 0 and max. */
	public synchronized void setProgress(int progress) {
		// The value is clamped against the current max: with max 100, setProgress(150) stores 100
		// and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the shorter side but at least 4 px; a 96x96 view gets 8.
		float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
		float half = stroke / 2;
		// The oval is inset by half the stroke, because the stroke is centred on the oval's edge
		// and would otherwise be clipped.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x2a, 0x8c, 0xe6));
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise; progress 25 of
		// 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Multiplying as a long keeps large progress values from overflowing, and the cast
		// truncates, so 2 of 3 shows 66%.
		String text = (int) (100L * progress / max) + "%";
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs sit centred on the middle line.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
