// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes and reports them to one listener: 0 when no network is
 * connected, otherwise the connected network's type + 1 (1 mobile, 2 wifi, ...).
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static NetworkConnectChangedReceiver sInstance;
    private OnNetworkListener mListener;

    /** The one receiver, registered on the application context the first time. */
    public static synchronized NetworkConnectChangedReceiver instance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkConnectChangedReceiver();
            context.getApplicationContext().registerReceiver(sInstance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return sInstance;
    }

    public void setOnNetworkListener(OnNetworkListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        mListener.onNetwork(info != null && info.isConnected() ? info.getType() + 1 : 0);
    }

    public interface OnNetworkListener {
        void onNetwork(int statue);
    }
}
