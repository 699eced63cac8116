/*
 * Holds a photo url that Gson reads from the url key, and passes it between components as a
 * Parcelable.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A restaurant photo.
 */
public final class Photo implements Parcelable {
    @SerializedName("url") private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    /**
     * Gson can build instances without this constructor; it only restores a Photo from a parcel,
     * reading the single string that writeToParcel writes.
     */
    protected Photo(Parcel in) {
        mUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
