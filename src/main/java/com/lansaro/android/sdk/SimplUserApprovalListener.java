/*
 * Gets an approval result: whether the user is approved and whether this is their first
 * transaction.
 */
package com.lansaro.android.sdk;

public interface SimplUserApprovalListener {
    void onSuccess(boolean isUserApproved, boolean isFirstTransaction);

    void onError(Throwable throwable);
}
