/*
 * A check-box preference whose row can carry a background drawable and show or hide a top and a
 * bottom divider, read from the JwPreference attributes at construction and applied each time the
 * row view is created.
 */
package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.R;
import com.pellezo.card.StyleableAttrs;

public class JwCheckBoxPreference extends CheckBoxPreference {
	Drawable backgroundDrawable;
	/**
	 * Java's default false applies when attrs is null, so both dividers are then hidden; with
	 * attributes, a missing value defaults to true.
	 */
	private boolean showBottomLine;
	private boolean showTopLine;

	public JwCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public JwCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Index 0 is the background, 1 the top line and 2 the bottom line.
			TypedArray a = getContext().obtainStyledAttributes(attrs,StyleableAttrs.JwPreference);
			backgroundDrawable = a.getDrawable(0);
			showBottomLine = a.getBoolean(2, true);
			showTopLine = a.getBoolean(1, true);
			a.recycle();
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		if (backgroundDrawable != null) {
			view.setBackgroundDrawable(backgroundDrawable);
		}
		// The view found by the top-line id follows showTopLine.
		View bottomline = view.findViewById(R.id.preference_topline);
		if (bottomline != null) {
			// INVISIBLE keeps the divider's space, so the row height stays the same.
			bottomline.setVisibility(showTopLine ? View.VISIBLE : View.INVISIBLE);
		}
		View topline = view.findViewById(R.id.preference_bottomline);
		if (topline != null) {
			topline.setVisibility(showBottomLine ? View.VISIBLE : View.INVISIBLE);
		}
		return view;
	}
	
}
