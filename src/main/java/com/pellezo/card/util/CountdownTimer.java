/*
 * Drives a countdown through a Handler on the main looper. start fixes an absolute stop time from
 * elapsed realtime and posts the tick runnable, which reports the time left and reposts itself
 * until that time is reached. The cancelled flag is read and written under the object's monitor,
 * so a tick already queued does nothing after cancel.
 */
package com.pellezo.card.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: {@link #onTick} every interval, {@link #onFinish} when the
 * time is up, unless {@link #cancel} came first. {@link #start} starts it again from the full time.
 */
public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                long left = stopTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    cancelled = true;
                    onFinish();
                } else {
                    onTick(left);
                    // The delay is capped by the time left. With a 1000 ms interval and 300 ms
                    // left, the last tick comes 300 ms later and finds left <= 0.
                    handler.postDelayed(this, Math.min(countDownInterval, left));
                }
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized CountdownTimer start() {
        // Removing any queued tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(tick);
        cancelled = false;
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
