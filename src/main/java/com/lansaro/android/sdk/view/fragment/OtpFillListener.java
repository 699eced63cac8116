/*
 * Receives an OTP from the SMS broadcast receiver and passes it to the page in the given WebView
 * by calling its fillOTP JavaScript function through the fragment.
 */
package com.lansaro.android.sdk.view.fragment;

import android.webkit.WebView;

import com.lansaro.android.sdk.receiver.SmsBroadcastReceiver;

final class OtpFillListener implements SmsBroadcastReceiver.OtpReceivedListener {
    final SimplWebViewFragment simplWebViewFragment;
    final WebView webView;

    OtpFillListener(SimplWebViewFragment simplWebViewFragment, WebView webView) {
        this.simplWebViewFragment = simplWebViewFragment;
        this.webView = webView;
    }

    @Override
    public void onReceive(String otp) {
        simplWebViewFragment.callJavaScript(webView, "fillOTP", otp);
    }
}
