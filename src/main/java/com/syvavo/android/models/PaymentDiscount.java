/*
 * Gson-mapped discount for one payment mode, holding the mode and its discount and amount values,
 * exposed only through getters.
 */
package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

public class PaymentDiscount {

    @SerializedName("discount")private float mDiscount;
    @SerializedName("amount")private float mDiscountAmount;
    @SerializedName("mode")private String mPaymentMode;

    public String getPaymentMode() {
        return mPaymentMode;
    }

    public float getDiscount() {
        return mDiscount;
    }

    public float getDiscountAmount() {
        return mDiscountAmount;
    }
}
