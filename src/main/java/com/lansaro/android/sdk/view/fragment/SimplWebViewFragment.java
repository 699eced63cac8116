/*
 * Shows the authorization url in a WebView with JavaScript on, routes the page's results through
 * the SimplAndroid bridge to report, fills codes read from SMS into the page, and arms a
 * five-minute timeout. Simpl's global listener hears results through report, which finishes the
 * activity, and through onDestroy when a finishing activity was never reported. The mReported flag
 * stops a second report.
 */
package com.lansaro.android.sdk.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lansaro.android.sdk.Simpl;
import com.lansaro.android.sdk.SimplAuthorizeTransactionListener;
import com.lansaro.android.sdk.SimplTransactionAuthorization;
import com.lansaro.android.sdk.receiver.SmsBroadcastReceiver;

import java.util.Timer;

/**
 * The authorization page. The page ends the transaction by calling SimplAndroid.onSuccess(token)
 * or SimplAndroid.onError(message); leaving the page or the timeout ends it as an error.
 */
public class SimplWebViewFragment extends Fragment {
    private static final String ARG_URL = "url";
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000;

    ProgressDialog mProgressDialog;
    private Timer mTimer;
    private SmsBroadcastReceiver mSmsReceiver;
    /**
     * Read and written only on the main thread, in report's runnable and in onDestroy.
     */
    private boolean mReported;

    static SimplWebViewFragment newInstance(String url) {
        SimplWebViewFragment fragment = new SimplWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // The page calls back through the SimplAndroid bridge, which needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient(this));
        webView.setWebChromeClient(new WebConsoleChromeClient(this));
        webView.addJavascriptInterface(new Object() {
            // Bridge methods run on a WebView background thread, which is why report moves to the
            // UI thread.
            @JavascriptInterface
            public void onSuccess(String transactionToken) {
                report(transactionToken, null);
            }

            @JavascriptInterface
            public void onError(String message) {
                // The page's message becomes a plain Throwable for the listener.
                report(null, new Throwable(message));
            }
        }, "SimplAndroid");
        mSmsReceiver = new SmsBroadcastReceiver(new OtpFillListener(this, webView));
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        getActivity().registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        mTimer = new Timer(true);
        // The daemon timer hands the timeout to TimeoutHandler, which reports an error.
        mTimer.schedule(new ActivityTimerTask(new TimeoutHandler(this)), TIMEOUT_MS);
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    void callJavaScript(WebView webView, String methodName, String argument) {
        // For example, methodName setOtp with argument 4821 runs setOtp('4821') in the page.
        webView.loadUrl("javascript:" + methodName + "('" + argument + "')");
    }

    /** Tells the authorization's listener once, on the main thread, and closes the page. */
    void report(final String transactionToken, final Throwable error) {
        final Activity activity = getActivity();
        // A detached fragment has no activity, and the result is then dropped here.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, on the UI thread, so a late bridge call or timeout
                // after a result does nothing.
                if (mReported) {
                    return;
                }
                mReported = true;
                SimplAuthorizeTransactionListener listener = Simpl.getInstance().getGlobalListener();
                // A non-null token means success; error is used only when the token is null.
                if (transactionToken != null) {
                    listener.onSuccess(new SimplTransactionAuthorization(transactionToken));
                } else {
                    listener.onError(error);
                }
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a pending timeout from reporting after the view is gone.
        mTimer.cancel();
        getActivity().unregisterReceiver(mSmsReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // An unreported page counts as cancelled only when the activity is finishing, as after a
        // back press; a configuration change leaves the transaction open.
        if (!mReported && getActivity() != null && getActivity().isFinishing()) {
            mReported = true;
            Simpl.getInstance().getGlobalListener().onError(new Throwable("Simpl transaction was cancelled"));
        }
        super.onDestroy();
    }
}
