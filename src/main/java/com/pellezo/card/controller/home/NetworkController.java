/*
 * Adds a text bar to the top of the activity's content frame and shows or hides it by
 * SystemUtil.isNetworkAvailable. The state is checked once in initNetwork, on every connectivity
 * broadcast, and in onResume. onResume does nothing before initNetwork, and onDestroy unregisters
 * only after initNetwork has registered.
 */
package com.pellezo.card.controller.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.system.SystemUtil;

/**
 * The "no network" bar of a screen: shown on top of the screen's content while no network is
 * connected, hidden again when one is.
 */
public class NetworkController {

    private final Activity mActivity;
    private TextView mTipView;
    /**
     * Lets onDestroy unregister at most once and only after registering, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored; the state is checked afresh on each broadcast.
            showState();
        }
    };

    public NetworkController(Activity activity) {
        mActivity = activity;
    }

    /** Puts the bar over the screen's content and starts watching the connection. */
    public void initNetwork() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mTipView = new TextView(mActivity);
        mTipView.setText(R.string.network_unavailable);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setBackgroundColor(0xfffff3cd);
        mTipView.setTextColor(0xff8a6d3b);
        mTipView.setPadding(0, SystemUtil.dipTOpx(8), 0, SystemUtil.dipTOpx(8));
        // android.R.id.content is a FrameLayout, so these params with Gravity.TOP pin the bar to
        // the top, and being added last it is drawn over the content.
        content.addView(mTipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // The not-exported flag exists only from API 33; it keeps other apps' broadcasts from
            // reaching this receiver.
            mActivity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mRegistered = true;
        // Checked at once, so the bar is right before any broadcast arrives.
        showState();
    }

    public void onResume() {
        showState();
    }

    public void onDestroy() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    private void showState() {
        // mTipView is null until initNetwork, so an earlier call does nothing.
        if (mTipView != null) {
            mTipView.setVisibility(SystemUtil.isNetworkAvailable() ? View.GONE : View.VISIBLE);
        }
    }
}
