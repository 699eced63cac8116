/*
 * An approval result kept in SimplSession: whether the user is approved and whether this is their
 * first transaction.
 */
package com.lansaro.android.sdk.model;

public final class UserApproval {
    public final boolean approved;
    public final boolean firstTransaction;

    public UserApproval(boolean approved, boolean firstTransaction) {
        this.approved = approved;
        this.firstTransaction = firstTransaction;
    }
}
