/*
 * Wraps one search result for passing between screens as a Parcelable: an int kind plus an
 * optional restaurant and an optional place. The type decides which of the two is meant; the class
 * itself does not check that they agree.
 */
package com.syvavo.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvavo.android.models.Restaurant;

/**
 * A search screen result. Type 0: a restaurant, 1: a place, 2: use the current location.
 */
public class Search implements Parcelable {
    private int mType;
    private Restaurant mRestaurant;
    private PlacesSearch mPlace;

    public Search() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Each nested object uses its own
     * class loader so its Parcelable class can be found, and a null written for either comes back
     * as null.
     */
    protected Search(Parcel in) {
        mType = in.readInt();
        mRestaurant = in.readParcelable(Restaurant.class.getClassLoader());
        mPlace = in.readParcelable(PlacesSearch.class.getClassLoader());
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        mRestaurant = restaurant;
    }

    public PlacesSearch getPlace() {
        return mPlace;
    }

    public void setPlace(PlacesSearch place) {
        mPlace = place;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mRestaurant, flags);
        dest.writeParcelable(mPlace, flags);
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };
}
