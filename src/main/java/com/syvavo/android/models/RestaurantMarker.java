/*
 * Represents one restaurant pin for a map: an id, a name, discount text and a position kept as
 * floats. As a ClusterItem, the Maps clustering utility can group markers by the LatLng that
 * getPosition returns. As a Parcelable, a marker can pass between Android components by writing
 * and reading its five fields in one fixed order.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class RestaurantMarker implements Parcelable, ClusterItem {
    private String mId, mName, mDiscount;
    private float mLatitude, mLongitude;

    public RestaurantMarker(String id, String name, float latitude, float longitude, String discount) {
        mId = id;
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
        mDiscount = discount;
    }

    /**
     * Must read in the order writeToParcel writes: id, name, latitude, longitude, discount.
     */
    protected RestaurantMarker(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        mDiscount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeString(mDiscount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RestaurantMarker> CREATOR = new Creator<RestaurantMarker>() {
        @Override
        public RestaurantMarker createFromParcel(Parcel in) {
            return new RestaurantMarker(in);
        }

        @Override
        public RestaurantMarker[] newArray(int size) {
            return new RestaurantMarker[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public String getDiscount() {
        return mDiscount;
    }

    /**
     * Builds a new LatLng on each call, widening the floats to double. LatLng clamps latitude to
     * [-90, 90] and wraps longitude into [-180, 180).
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(mLatitude, mLongitude);
    }
}
