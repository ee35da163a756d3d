/*
 * Keeps the screen density in one process-wide instance, made on the first getInstance call. The
 * application context is kept when there is one. dp2px adds 0.5 before truncating, so 3 dp at
 * density 1.5 becomes 5 px.
 */
package com.pellezo.card.tool;

import android.content.Context;

/** Converts dp to pixels for the device's screen. */
public final class DisplayUtils {

    private static DisplayUtils sInstance;
    private final float density;

    private DisplayUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized DisplayUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DisplayUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
