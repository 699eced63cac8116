/*
 * Holds a place's name and id and carries them between Android components as a Parcelable, written
 * and read back as two strings.
 */
package com.syvavo.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PlacesSearch implements Parcelable {
    private String mName;
    private String mPlaceId;

    public PlacesSearch() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing the order on either
     * side alone would swap name and id.
     */
    protected PlacesSearch(Parcel in) {
        mName = in.readString();
        mPlaceId = in.readString();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public void setPlaceId(String placeId) {
        mPlaceId = placeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPlaceId);
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel.
     */
    public static final Creator<PlacesSearch> CREATOR = new Creator<PlacesSearch>() {
        @Override
        public PlacesSearch createFromParcel(Parcel in) {
            return new PlacesSearch(in);
        }

        @Override
        public PlacesSearch[] newArray(int size) {
            return new PlacesSearch[size];
        }
    };
}
