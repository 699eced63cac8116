/*
 * The buyer's email and phone number, parcelled in that order; Simpl sends both as query
 * parameters of the authorization page.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplUser implements Parcelable {
    public static final Parcelable.Creator<SimplUser> CREATOR = new SimplUserCreator();

    private final String mEmailAddress;
    private final String mPhoneNumber;

    public SimplUser(String emailAddress, String phoneNumber) {
        mEmailAddress = emailAddress;
        mPhoneNumber = phoneNumber;
    }

    SimplUser(Parcel source) {
        // Must read in writeToParcel's order, email then phone; either may be null, since Parcel
        // strings accept null.
        this(source.readString(), source.readString());
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmailAddress);
        dest.writeString(mPhoneNumber);
    }

    @Override
    public String toString() {
        // Prints the email and phone in full.
        return "SimplUser{email=" + mEmailAddress + ", phone=" + mPhoneNumber + "}";
    }
}
