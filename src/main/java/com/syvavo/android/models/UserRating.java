/*
 * Holds a restaurant's aggregate user rating string, filled by Gson from the "aggregate" JSON key
 * and passed between Android components as a Parcelable. The parcel carries only that one string.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The users' aggregate rating of a restaurant, as text such as "4.2".
 */
public final class UserRating implements Parcelable {
    @SerializedName("aggregate") private String mAggregate;

    public String getAggregate() {
        return mAggregate;
    }

    /**
     * Rebuilds the rating through CREATOR. Any field added later must be read here in the same
     * order writeToParcel writes it.
     */
    protected UserRating(Parcel in) {
        mAggregate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAggregate);
    }

    public static final Creator<UserRating> CREATOR = new Creator<UserRating>() {
        @Override
        public UserRating createFromParcel(Parcel in) {
            return new UserRating(in);
        }

        @Override
        public UserRating[] newArray(int size) {
            return new UserRating[size];
        }
    };
}
