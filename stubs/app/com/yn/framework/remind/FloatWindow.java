// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.remind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window holding one layout, shown below an anchor view or at the bottom of the screen.
 * Full width by default. The
 * subclass sets up its views in {@link #initView(View)}, which runs once, before the first show.
 */
public class FloatWindow {
    protected Context mContext;
    private final View mContextView;
    private final PopupWindow mPopupWindow;
    private boolean mInit;
    private OnDismissListener mOnDismissListener;

    public FloatWindow(int layoutId, Context context) {
        this(layoutId, context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public FloatWindow(int layoutId, Context context, int width, int height) {
        mContext = context;
        mContextView = LayoutInflater.from(context).inflate(layoutId, null);
        mPopupWindow = new PopupWindow(mContextView, width, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    protected void initView(View contextView) {
    }

    public View getContextView() {
        return mContextView;
    }

    public void show(View viewToAnchor) {
        init();
        mPopupWindow.showAsDropDown(viewToAnchor);
    }

    /** Shows the window at the bottom of the screen of its activity. */
    public void show() {
        init();
        View root = ((Activity) mContext).getWindow().getDecorView();
        mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private void init() {
        if (!mInit) {
            mInit = true;
            initView(mContextView);
        }
    }

    public void close() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnDismissionListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
