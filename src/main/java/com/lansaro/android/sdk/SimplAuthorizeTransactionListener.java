/*
 * Receives how one authorizeTransaction call ends: a token or an error.
 */
package com.lansaro.android.sdk;

public interface SimplAuthorizeTransactionListener {
    void onSuccess(SimplTransactionAuthorization transactionAuthorization);

    void onError(Throwable throwable);
}
