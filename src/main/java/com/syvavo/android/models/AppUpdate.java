/*
 * Gson target for the update-check response: a message, plain and forced update flags, an active
 * coupon count, the available cities, an expiry string, the interval before the next request, and
 * a nested User profile. Only the interval has a setter; every other field is read-only after
 * parsing.
 */
package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

public class AppUpdate {

    @SerializedName("message")
    private String message;
    @SerializedName("update_available")
    private boolean isUpdateAvailable;
    @SerializedName("active_coupons")
    private int activeCoupons;
    @SerializedName("available_cities")
    private String[] availableCities;
    @SerializedName("expire_time")
    private String expiryTime;
    @SerializedName("force_update")
    private boolean isForceUpdate;
    /**
     * The JSON key is matched exactly as spelled here. If the key is absent, the interval stays 0.
     */
    @SerializedName("next_request_internal")
    private int timeInMinutes;
    @SerializedName("user_profile")
    private User user;

    public int getTimeInMinutes() {
        return timeInMinutes;
    }

    public void setTimeInMinutes(int timeInMinutes) {
        this.timeInMinutes = timeInMinutes;
    }

    public int getActiveCoupons() {
        return activeCoupons;
    }

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String[] getAvailableCities() {
        // Returns the parsed array itself, or null when the key is absent.
        return availableCities;
    }
}
