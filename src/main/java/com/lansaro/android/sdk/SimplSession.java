package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.UserApproval;

/**
 * Per-user state of the SDK; Simpl replaces it when the user signs out.
 */
public final class SimplSession {
    UserApproval mUserApproval;

    void setUserApproval(UserApproval userApproval) {
        mUserApproval = userApproval;
    }
}
