/*
 * Listens, while registered, for broadcasts with the actions given to the constructor, and
 * delivers each one to the subclass. The flow is toMessage, which turns the Intent into a T, then
 * onMessage. A single receiver and filter are shared by all calls. The mRegistered flag makes
 * repeated register or unregister calls do nothing, and attach and detach are the same pair under
 * other names.
 */
package com.pellezo.card.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the broadcasts of the given actions for an activity while it is registered, and hands
 * each one on as a message of type T.
 */
public abstract class ActivityPresenter<T> {

    protected final Activity activity;
    private final IntentFilter mFilter = new IntentFilter();
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the activity is finishing is dropped, so neither
            // toMessage nor onMessage runs for a closing screen.
            if (!activity.isFinishing()) {
                onMessage(toMessage(intent));
            }
        }
    };

    /**
     * The actions are fixed here and cannot be added later. With no actions, the filter matches no
     * broadcast.
     */
    protected ActivityPresenter(Activity activity, String... actions) {
        this.activity = activity;
        for (String action : actions) {
            mFilter.addAction(action);
        }
    }

    /** The message a received broadcast carries. */
    protected abstract T toMessage(Intent intent);

    protected abstract void onMessage(T message);

    public void register() {
        if (mRegistered) {
            return;
        }
        // From API 33, a receiver registered at runtime for non-system broadcasts must declare
        // whether it is exported. RECEIVER_NOT_EXPORTED takes only broadcasts sent from within the
        // app.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, mFilter);
        }
        mRegistered = true;
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag check keeps a second unregister call harmless.
        if (mRegistered) {
            activity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public void attach() {
        register();
    }

    public void detach() {
        unregister();
    }
}
