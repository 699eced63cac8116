package com.syvavo.android.views.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * This class allows you to show progress dialog while an API call is returned or some process is running in background
 */

public final class ApiLoaderDialog {
    /**
     * The dialog cannot be closed by back or an outside touch, so the caller must keep the
     * returned dialog and dismiss it.
     */
    public static Dialog ShowDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

        return progressDialog;
    }
}
