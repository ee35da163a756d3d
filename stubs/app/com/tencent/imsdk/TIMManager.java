// Stand-in for the Tencent IM SDK's TIMManager (not served on Maven Central). There is no Tencent
// IM service here: a logged-in user's messages, sent through a TIMConversation, are delivered on the
// main thread to the message listeners registered in this same process, in the order they were
// added, until one returns true.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** The SDK's error code for a call that needs a logged-in user. */
    public static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> mListeners = new CopyOnWriteArrayList<>();
    private String mLoginUser;

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** Nothing to set up: there is no connection to open. */
    public void init(Context context) {
    }

    /** Logs in when an identifier and a user sign are given, else reports an error. */
    public void login(String identifier, String userSig, final TIMCallBack callback) {
        final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
        if (ok) {
            mLoginUser = identifier;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(70001, "invalid identifier or user sign");
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        final boolean wasLoggedIn = mLoginUser != null;
        mLoginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (wasLoggedIn) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }

    /** The logged-in identifier, or "" when nobody is logged in. */
    public String getLoginUser() {
        return mLoginUser == null ? "" : mLoginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation();
    }

    void deliver(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final boolean loggedIn = mLoginUser != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn) {
                    if (callback != null) {
                        callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                List<TIMMessage> list = Collections.singletonList(msg);
                for (TIMMessageListener listener : mListeners) {
                    if (listener.onNewMessages(list)) {
                        break;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
