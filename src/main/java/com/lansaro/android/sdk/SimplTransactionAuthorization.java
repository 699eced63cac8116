/*
 * Carries the transaction token that the authorization page passes to SimplAndroid.onSuccess.
 */
package com.lansaro.android.sdk;

public final class SimplTransactionAuthorization {
    private final String mTransactionToken;

    public SimplTransactionAuthorization(String transactionToken) {
        mTransactionToken = transactionToken;
    }

    public String getTransactionToken() {
        return mTransactionToken;
    }
}
