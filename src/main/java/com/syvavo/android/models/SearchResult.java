/*
 * Wraps one search hit that is either a Place or a Restaurant. getType returns PLACE or RESTAURANT
 * to show which getter holds the value; the other getter returns null. The constructors are
 * private, so the two Get factories are the only way to build one, and each sets exactly one of
 * the two.
 */
package com.syvavo.android.models;

public class SearchResult {
    public static final int PLACE = 1;
    public static final int RESTAURANT = 2;
    private int mType;
    private Place mPlace;
    private Restaurant mRestaurant;

    public int getType() {
        return mType;
    }

    public Place getPlace() {
        return mPlace;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    private SearchResult(Restaurant restaurant) {
        mType = RESTAURANT;
        mRestaurant = restaurant;
    }

    private SearchResult(Place place) {
        mType = PLACE;
        mPlace = place;
    }


    public static SearchResult Get(Restaurant restaurant) {
        return new SearchResult(restaurant);
    }

    public static SearchResult Get(Place place) {
        return new SearchResult(place);
    }
}
