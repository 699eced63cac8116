package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One Syvavo Rupees transaction: credits are positive, debits negative.
 */
public final class SyvavoRupeesModel {
    @SerializedName("title") private String mTitle;
    /**
     * Held as a float, which keeps about seven significant digits.
     */
    @SerializedName("amount") private float mAmount;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    @SerializedName("transaction_date") private String mTransactionDate;

    public String getTitle() {
        return mTitle;
    }

    public float getAmount() {
        return mAmount;
    }

    public String getTransactionDate() {
        return mTransactionDate;
    }
}
