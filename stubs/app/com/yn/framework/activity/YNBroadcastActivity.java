// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.yn.framework.model.BroadcastModel;

/**
 * A base screen that receives the app's in-process broadcasts for the action
 * {@link #getAction()} names, from its creation until it is destroyed, and hands each to
 * {@link #onBroadcastInfo(BroadcastModel)}. {@link #sendBroadcastMessage(String)} sends one.
 */
public class YNBroadcastActivity extends YNCommonActivity {
    private BroadcastReceiver mReceiver;

    @Override
    void onBaseCreate() {
        super.onBaseCreate();
        String action = getAction();
        if (action != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastInfo(new BroadcastModel(intent.getAction(), intent.getStringExtra("data")));
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(action));
        }
    }

    /** The action this screen listens to; null for none. */
    protected String getAction() {
        return null;
    }

    protected void onBroadcastInfo(BroadcastModel model) {
    }

    public void sendBroadcastMessage(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
