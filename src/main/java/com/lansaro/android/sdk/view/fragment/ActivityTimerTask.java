/*
 * Runs when a timer fires and calls the handler's onTimeout, or reports an error instead if the
 * handler's fragment has no activity.
 */
package com.lansaro.android.sdk.view.fragment;

import com.lansaro.android.sdk.SimplAirbrakeNotifier;

import java.util.TimerTask;

final class ActivityTimerTask extends TimerTask {
    final TimeoutHandler timeoutHandler;

    ActivityTimerTask(TimeoutHandler timeoutHandler) {
        this.timeoutHandler = timeoutHandler;
    }

    @Override
    public void run() {
        // A detached fragment has no activity, so the timeout is skipped then.
        if (timeoutHandler.simplWebViewFragment.getActivity() != null) {
            timeoutHandler.onTimeout();
        } else {
            SimplAirbrakeNotifier.notify(new Throwable("Activity was null when timer exposed"));
        }
    }
}
