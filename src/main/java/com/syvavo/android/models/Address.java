/*
 * Holds a postal address with coordinates. Gson fills it from JSON using the SerializedName keys,
 * and it can be passed between Android components as a Parcelable. The parcel constructor reads
 * fields in the same order that writeToParcel writes them: locality, city, address, latitude,
 * longitude and zip code. The zip code is stored and parcelled but has no getter.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Address implements Parcelable {
    @SerializedName("city")
    private String mCity;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("latitude")
    private float mLatitude;
    @SerializedName("longitude")
    private float mLongitude;
    @SerializedName("zip_code")
    private String mZipCode;
    @SerializedName("locality")
    private String mLocality;

    public String getLocality() {
        return mLocality;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }


    /**
     * Reads must follow writeToParcel's order exactly. Moving one read without the matching write
     * shifts every later field into the wrong slot.
     */
    protected Address(Parcel in) {
        mLocality = in.readString();
        mCity = in.readString();
        mAddress = in.readString();
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        mZipCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLocality);
        dest.writeString(mCity);
        dest.writeString(mAddress);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeString(mZipCode);
    }

    /**
     * Android finds this static CREATOR field by reflection to rebuild instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
