/*
 * Many names for two behaviours: plain toasts, and toasts whose message TextView gets an icon on
 * its left in showWithIcon. Most show-style methods end in show(context, text), which is always
 * Toast.LENGTH_SHORT. The makeText and makeToast methods return the toast unshown, so their
 * callers must call show() themselves.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.R;

/** Short messages of the old-generation screens, plain or with an icon before the text. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        // Leaves it to Toast to resolve the string resource.
        return Toast.makeText(context, textRes, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static void show(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence text, int iconRes, int duration) {
        showWithIcon(context, text, iconRes, duration);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, int textRes, int duration) {
        // Resolves the resource with getString and keeps the caller's duration, unlike show, which
        // is always short.
        makeText(context, context.getString(textRes), duration).show();
    }

    public static void showTextRes(Context context, int textRes, int duration) {
        showText(context, textRes, duration);
    }

    public static void showMessage(Context context, int textRes, int duration) {
        showText(context, textRes, duration);
    }

    public static void showSuccess(Context context, CharSequence text) {
        // Plain text with no icon; ToastUtil.showImageToast adds the success icon.
        show(context, text);
    }

    public static void showSuccessToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showNotice(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showIconToast(Context context, CharSequence text, int iconRes, int duration) {
        showWithIcon(context, text, iconRes, duration);
    }

    public static void showNetworkError(Context context) {
        // Shows the network_isslow string resource, short.
        show(context, context.getString(R.string.network_isslow));
    }

    /** The text with the icon to its left. */
    public static void showWithIcon(Context context, CharSequence text, int iconRes, int duration) {
        Toast toast = makeText(context, text, duration);
        // getView can be null; then the icon is skipped but the text is still shown.
        View view = toast.getView();
        TextView message = view == null ? null : (TextView) view.findViewById(android.R.id.message);
        if (message != null) {
            // The icon goes in the left slot at its own intrinsic size; the zeros leave top, right
            // and bottom empty.
            message.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        // Shown whether or not the icon could be set.
        toast.show();
    }

    public static void showTextWithIcon(Context context, CharSequence text, int iconRes, int duration) {
        showWithIcon(context, text, iconRes, duration);
    }

    public static void showToastWithIcon(Context context, CharSequence text, int iconRes, int duration) {
        showWithIcon(context, text, iconRes, duration);
    }
}
