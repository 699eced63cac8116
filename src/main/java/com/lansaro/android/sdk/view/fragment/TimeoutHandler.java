/*
 * Turns the page timeout into a timed-out error through report, which ignores it if the page has
 * already reported.
 */
package com.lansaro.android.sdk.view.fragment;

final class TimeoutHandler {
    final SimplWebViewFragment simplWebViewFragment;

    TimeoutHandler(SimplWebViewFragment simplWebViewFragment) {
        this.simplWebViewFragment = simplWebViewFragment;
    }

    void onTimeout() {
        simplWebViewFragment.report(null, new Throwable("Simpl transaction timed out"));
    }
}
