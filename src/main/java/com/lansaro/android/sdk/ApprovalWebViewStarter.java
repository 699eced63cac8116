/*
 * Acts as the approval listener for one transaction. A positive approval opens the SDK's web view
 * for that transaction. A refusal or an error is sent to the exception notifier, with the user and
 * transaction as extra info, and then passed to the SDK's global listener.
 */
package com.lansaro.android.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class ApprovalWebViewStarter implements SimplUserApprovalListener {

    final Simpl simpl;
    final SimplTransaction simplTransaction;
    final Context context;

    ApprovalWebViewStarter(Simpl simpl, SimplTransaction simplTransaction, Context context) {
        this.simpl = simpl;
        this.simplTransaction = simplTransaction;
        this.context = context;
    }

    @Override
    public final void onError(Throwable throwable) {
        Map<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("user", simplTransaction.getUser().toString());
        extraInfo.put("transaction", simplTransaction.toString());

        SimplAirbrakeNotifier.notify(throwable, extraInfo);

        simpl.getGlobalListener().onError(throwable);
    }

    @Override
    public final void onSuccess(boolean isUserApproved, boolean isFirstTransaction) {
        // A completed request that says the user is not approved is treated as an error, so the
        // global listener gets a Throwable and no web view is started.
        if (!isUserApproved) {
            Throwable throwable = new Throwable("User is not approved for using Simpl");

            Map<String, String> extraInfo = new HashMap<String, String>();
            // The user entry is added only when the transaction has a user; the transaction entry
            // is always added.
            if (simplTransaction.getUser() != null) {
                extraInfo.put("user", simplTransaction.getUser().toString());
            }
            extraInfo.put("transaction", simplTransaction.toString());

            SimplAirbrakeNotifier.notify(throwable, extraInfo);
            simpl.getGlobalListener().onError(throwable);
        } else {
            //Start the webview
            simpl.startWebView(context, isFirstTransaction, simplTransaction);
        }
    }
}
