package com.pellezo.card.menu;

import android.app.Activity;

/** A screen's action menu: the selected item goes to the listener. */
public class ActionMenu {

    private final Activity mActivity;
    private final OnActionMenuListener mListener;

    public ActionMenu(Activity activity, OnActionMenuListener listener) {
        mActivity = activity;
        mListener = listener;
    }
}
