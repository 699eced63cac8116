/*
 * Like SimplUserApprovalListener plus a redirect url, which makeApiCallV2 always passes as null.
 */
package com.lansaro.android.sdk;

public interface SimplUserApprovalListenerV2 {
    void onSuccess(boolean isUserApproved, String redirectUrl, boolean isFirstTransaction);

    void onError(Throwable throwable);
}
