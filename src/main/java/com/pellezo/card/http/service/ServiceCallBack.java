package com.pellezo.card.http.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * The receiving end of a background request: the ResultReceiver handed to the worker delivers its
 * result on the main thread, unless the request was cancelled.
 */
public abstract class ServiceCallBack {

    private ResultReceiver receiver;
    private volatile boolean cancelled;

    /** The receiver to pass with the request; the first call marks the start of the request. */
    public ResultReceiver getReceiver() {
        if (receiver == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            receiver = new ResultReceiver(main) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // a host whose ResultReceiver calls back on the sender's thread
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onReceiveResult(resultCode, resultData);
                            }
                        });
                    } else if (!cancelled) {
                        ServiceCallBack.this.onReceiveResult(resultCode, resultData);
                    }
                }
            };
            onStart();
        }
        return receiver;
    }

    /** Drops the result of the request when it comes back. */
    public void cancel() {
        cancelled = true;
    }

    protected void onStart() {
    }

    protected abstract void onReceiveResult(int resultCode, Bundle resultData);
}
