/*
 * Puts a blocking progress dialog around each page load in the fragment's WebView and sends mailto
 * links to an email app. onPageStarted creates and shows the dialog in the fragment's shared
 * mProgressDialog field, and onPageFinished dismisses and clears it, so each start needs a
 * matching finish. Every other URL loads normally in the WebView.
 */
package com.lansaro.android.sdk.view.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ProgressWebViewClient extends WebViewClient {
    final SimplWebViewFragment simplWebViewFragment;

    ProgressWebViewClient(SimplWebViewFragment simplWebViewFragment) {
        this.simplWebViewFragment = simplWebViewFragment;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (simplWebViewFragment.mProgressDialog != null && simplWebViewFragment.mProgressDialog.isShowing()) {
            simplWebViewFragment.mProgressDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next onPageStarted builds a new dialog.
        simplWebViewFragment.mProgressDialog = null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // While a dialog is already showing, as when one page starts another before finishing, it
        // is kept rather than stacked.
        if (simplWebViewFragment.mProgressDialog == null || !simplWebViewFragment.mProgressDialog.isShowing()) {
            simplWebViewFragment.mProgressDialog = new ProgressDialog(simplWebViewFragment.getActivity());
            simplWebViewFragment.mProgressDialog.setIndeterminate(true);
            simplWebViewFragment.mProgressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes it, so only onPageFinished removes it.
            simplWebViewFragment.mProgressDialog.setCancelable(false);
            simplWebViewFragment.mProgressDialog.setMessage("Loading...");
            simplWebViewFragment.mProgressDialog.show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled = false;	// Does the url needs to be handled separately

        // mailto links go to an email app, when one is installed, through ACTION_SEND; returning
        // true keeps the WebView from loading them.
        if (url.startsWith(MailTo.MAILTO_SCHEME)) {
            handled = true;

            MailTo mt = MailTo.parse(url);

            String receiver = mt.getTo();
            String subject = mt.getSubject();
            String body = mt.getBody();
            String cc = mt.getCc();

            Intent intent = new Intent(Intent.ACTION_SEND);

            // EXTRA_EMAIL takes an array of addresses, so the single To value is wrapped, while CC
            // is put as a plain string.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc);
            // This MIME type asks for apps that handle email messages.
            intent.setType("message/rfc822");

            try {
                simplWebViewFragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No email app is installed: the link does nothing.
            }

            // The current page is reloaded once the link has been handed off or dropped.
            webView.reload();
        }

        // False lets the WebView load every non-mailto URL itself.
        return handled;
    }
}
