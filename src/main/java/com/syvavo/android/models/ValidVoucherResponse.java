package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to applying a voucher: the invoice as the server now holds it, and whether the code was
 * accepted.
 */
public final class ValidVoucherResponse {
    @SerializedName("invoice") private Invoice mInvoice;
    @SerializedName("valid") private boolean mValid;
    @SerializedName("message") private String mMessage;

    public Invoice getInvoice() {
        return mInvoice;
    }

    public boolean isValid() {
        return mValid;
    }

    public String getMessage() {
        return mMessage;
    }
}
