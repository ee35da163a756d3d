// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.remind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A reminder dialog with a title, a message and up to three buttons. A click closes it and
 * reports the button's 1-based index in the order given (with two buttons: 1 left, 2 right).
 */
public class RemindAlertDialog {
    public Context mContext;
    private final AlertDialog mDialog;
    private final OnClickListener mListener;
    private int mType;

    public RemindAlertDialog(Context context, String[] buttons, String title, String message, OnClickListener listener) {
        mContext = context;
        mListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        int[] which = buttons.length == 1 ? new int[]{DialogInterface.BUTTON_POSITIVE}
                : buttons.length == 2 ? new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}
                : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int i = 0; i < buttons.length && i < 3; i++) {
            final int index = i + 1;
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int w) {
                    if (mListener != null) {
                        mListener.onRemindItemClick(index, mType);
                    }
                }
            };
            if (which[i] == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(buttons[i], click);
            } else if (which[i] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(buttons[i], click);
            } else {
                builder.setNeutralButton(buttons[i], click);
            }
        }
        mDialog = builder.create();
    }

    public RemindAlertDialog(Context context, int[] buttons, int title, int message, OnClickListener listener) {
        this(context, texts(context, buttons), context.getString(title), context.getString(message), listener);
    }

    private static String[] texts(Context context, int[] ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = context.getString(ids[i]);
        }
        return texts;
    }

    /** The type reported with every click (the caller's reason for showing the dialog). */
    public void setType(int type) {
        mType = type;
    }

    public void setOnDissmissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void close() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnClickListener {
        void onRemindItemClick(int index, int type);
    }
}
