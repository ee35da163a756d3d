package com.pellezo.card.tool;

import android.content.Context;

/** Scales sizes given for a 160 dpi screen to the device's density. */
public final class SizeHelper {

    private final float density;
    private final int screenWidth;

    private SizeHelper(float density, int screenWidth) {
        this.density = density;
        this.screenWidth = screenWidth;
    }

    public static SizeHelper get(Context context) {
        return new SizeHelper(context.getResources().getDisplayMetrics().density,
                context.getResources().getDisplayMetrics().widthPixels);
    }

    /** The size in pixels, rounded. */
    public int scale(float size) {
        return Math.round(size * density);
    }

    /** The screen's width in pixels. */
    public int getScreenWidth() {
        return screenWidth;
    }
}
