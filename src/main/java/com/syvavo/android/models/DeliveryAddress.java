package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeliveryAddress implements Parcelable {
    @SerializedName("address_line1")
    private String mAddressLine1;
    @SerializedName("address_line2")
    private String mAddressLine2;
    @SerializedName("locality")
    private String mLocation;
    @SerializedName("city")
    private String mCity;

    protected DeliveryAddress(Parcel in) {
        mAddressLine1 = in.readString();
        mAddressLine2 = in.readString();
        mLocation = in.readString();
        mCity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddressLine1);
        dest.writeString(mAddressLine2);
        dest.writeString(mLocation);
        dest.writeString(mCity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getmAddressLine1() {
        return mAddressLine1;
    }

    public String getmAddressLine2() {
        return mAddressLine2;
    }

    public String getmLocation() {
        return mLocation;
    }

    public String getmCity() {
        return mCity;
    }

    /**
     * Parcelable needs this field under the exact name CREATOR; the platform uses it to rebuild
     * addresses from a Parcel.
     */
    public static final Creator<DeliveryAddress> CREATOR = new Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel in) {
            return new DeliveryAddress(in);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };
}
