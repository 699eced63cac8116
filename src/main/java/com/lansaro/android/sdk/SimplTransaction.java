/*
 * A purchase to authorize, made of the user and the amount in paise, parcelled as the user
 * followed by the amount.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplTransaction implements Parcelable {
    public static final Parcelable.Creator<SimplTransaction> CREATOR = new SimplTransactionCreator();

    private final SimplUser mUser;
    private final long mAmountInPaise;

    public SimplTransaction(SimplUser user, long amountInPaise) {
        mUser = user;
        mAmountInPaise = amountInPaise;
    }

    SimplTransaction(Parcel source) {
        // readParcelable is given SimplUser's class loader so it can find that class's CREATOR;
        // the read order matches writeToParcel.
        this((SimplUser) source.readParcelable(SimplUser.class.getClassLoader()), source.readLong());
    }

    public SimplUser getUser() {
        return mUser;
    }

    public long getAmountInPaise() {
        return mAmountInPaise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUser, flags);
        dest.writeLong(mAmountInPaise);
    }

    @Override
    public String toString() {
        // Includes the user's email and phone in full through SimplUser.toString.
        return "SimplTransaction{user=" + mUser + ", amountInPaise=" + mAmountInPaise + "}";
    }
}
