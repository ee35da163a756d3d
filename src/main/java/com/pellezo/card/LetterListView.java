/*
 * Draws the letters as equal-height rows filling the view and maps touches to those rows. The row
 * under the finger is kept in chosen, drawn highlighted and reported to the listener only when it
 * changes. It is cleared when the touch ends.
 */
package com.pellezo.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of index letters beside a list. Touching or sliding over it tells the listener
 * the letter under the finger, each time that letter changes.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is under the finger, so nothing is highlighted.
	 */
	private int chosen = -1;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyLetters(ArrayList<String> letters) {
		this.letters = letters == null ? new ArrayList<String>() : letters;
		chosen = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// 26 letters in a 520-pixel view give 20-pixel cells; the text is 80% of the cell height
		// or of the width, whichever is smaller.
		float cell = (float) getHeight() / letters.size();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == chosen ? Color.rgb(0x2a, 0x8c, 0xe6) : Color.DKGRAY);
			// Subtracting half of descent plus ascent centres the glyphs on the cell's middle.
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return false;
		}
		// The same mapping as drawing: y=250 of 520 with 26 letters gives 12. Touches above or
		// below the view fall outside the range and are ignored.
		int index = (int) (event.getY() / getHeight() * letters.size());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != chosen && index >= 0 && index < letters.size()) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters.get(index));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
