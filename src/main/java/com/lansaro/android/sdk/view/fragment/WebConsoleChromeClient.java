/*
 * Swallows the page's console messages: returning true from onConsoleMessage marks each one
 * handled, so the WebView does not log them itself.
 */
package com.lansaro.android.sdk.view.fragment;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class WebConsoleChromeClient extends WebChromeClient {
    final SimplWebViewFragment simplWebViewFragment;

    WebConsoleChromeClient(SimplWebViewFragment simplWebViewFragment) {
        this.simplWebViewFragment = simplWebViewFragment;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}
