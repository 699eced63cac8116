package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the referrals list: the referred user's name, the reward and its status (4 is
 * expired).
 */
public final class ReferralModel {
    @SerializedName("name") private String mName;
    @SerializedName("description") private String mDescription;
    @SerializedName("discount") private String mDiscount;
    @SerializedName("status") private int mStatus;

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public int getStatus() {
        return mStatus;
    }
}
