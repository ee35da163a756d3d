package com.pellezo.card;

/**
 * The attribute sets that custom views read by index, as declared in res/values/attrs.xml.
 */
public final class StyleableAttrs {
	/** 0 the handle child's id, 1 the content child's id. */
	public static final int[] SlideMenu = R.styleable.SlideMenu;
	/** 0 the row background, 1 show the top line, 2 show the bottom line. */
	public static final int[] JwPreference = R.styleable.JwPreference;
}
