/*
 * Gson model of the reply to buying a deal: whether it is active, the server's message and the
 * bought coupon, read through getters only.
 */
package com.syvavo.android.utils;

import com.google.gson.annotations.SerializedName;
import com.syvavo.android.models.Coupon;

public class BuyDealResponse {
    @SerializedName("active") private boolean mActive;
    @SerializedName("message") private String mMessage;
    @SerializedName("coupon") private Coupon mCoupon;

    public boolean isActive() {
        return mActive;
    }

    public String getMessage() {
        return mMessage;
    }

    public Coupon getCoupon() {
        return mCoupon;
    }
}
