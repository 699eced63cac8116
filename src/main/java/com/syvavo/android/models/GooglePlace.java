/*
 * Holds a chosen place (locality, city, latitude and longitude) and carries it between Android
 * components through a Parcel. It also keeps the place across runs as JSON in Preferences.
 * savePlace serialises it with Gson and GetPlace reads it back, so both sides use the same
 * SerializedName keys. Renaming a key would make places already saved lose that field.
 */
package com.syvavo.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.syvavo.android.utils.Preferences;

public class GooglePlace implements Parcelable {
    @SerializedName("locality")
    private String mPlaceName;
    @SerializedName("city")
    private String mCity;
    @SerializedName("lat")
    private double mLat;
    @SerializedName("lng")
    private double mLng;

    public String getPlaceName() {
        return mPlaceName;
    }

    public void setPlaceName(String name) {
        this.mPlaceName = name;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    /**
     * Lets code create an empty place and fill it through the setters before saving or parcelling
     * it; lat and lng start at 0.0.
     */
    public GooglePlace(){

    }

    protected GooglePlace(Parcel in) {
        mPlaceName = in.readString();
        mCity = in.readString();
        mLat = in.readDouble();
        mLng = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPlaceName);
        dest.writeString(mCity);
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
    }

    public static final Creator<GooglePlace> CREATOR = new Creator<GooglePlace>() {
        @Override
        public GooglePlace createFromParcel(final Parcel source) {
            return new GooglePlace(source);
        }

        @Override
        public GooglePlace[] newArray(final int size) {
            return new GooglePlace[size];
        }
    };

    @Override
    public String toString() {
        return "GooglePlace{" +
                "mPlaceName='" + mPlaceName + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mLat=" + mLat +
                ", mLng=" + mLng +
                '}';
    }

    /**
     * Gson leaves out null fields by default, so a place without a city is saved without that key
     * and reads back with a null city.
     */
    public void savePlace(Context context) {
        Preferences.SavePlace(context, new Gson().toJson(this));
    }

    public static GooglePlace GetPlace(Context context) {
        String json = Preferences.GetPlace(context);
        Gson gson = new Gson();
        // Returns null when Gson yields no object or when parsing throws, so callers must check
        // for null before use.
        try {
            return gson.fromJson(json, GooglePlace.class);
        } catch(Exception e) {
            return null;
        }
    }
}
