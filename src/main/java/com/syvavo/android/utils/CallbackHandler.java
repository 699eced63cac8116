package com.syvavo.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread until stop(); after that pending and new ones are dropped.
 */
public class CallbackHandler {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;

    public boolean post(Runnable runnable) {
        return !mStopped && mHandler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return !mStopped && mHandler.postDelayed(runnable, delayMillis);
    }

    public void stop() {
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
