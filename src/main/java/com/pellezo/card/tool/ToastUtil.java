/*
 * Shows toasts directly through Toast, or through ToastUtils.showWithIcon for messages with an
 * icon.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.widget.Toast;

/** Short messages of the new-generation screens; success and failure texts with an icon. */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Returns the toast unshown; the caller must call show().
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showMessage(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int textRes, int duration) {
        // The resource is resolved with getString here, so an unknown id throws before anything is
        // shown.
        Toast.makeText(context, context.getString(textRes), duration).show();
    }

    /** A success or failure message with the matching icon. */
    public static void showImageToast(Context context, boolean success, CharSequence text) {
        // Framework drawables: checkbox_on_background for success, ic_delete for failure.
        ToastUtils.showWithIcon(context, text,
                success ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete, Toast.LENGTH_SHORT);
    }

    public static void showImageToast(Context context, CharSequence text, int iconRes, int duration) {
        ToastUtils.showWithIcon(context, text, iconRes, duration);
    }

    public static void showSucceeImageToast(Context context, CharSequence text) {
        // Always uses the success icon.
        showImageToast(context, true, text);
    }
}
