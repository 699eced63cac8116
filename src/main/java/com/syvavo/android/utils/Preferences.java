/*
 * Stores the signed-in user's profile, session flags, the last chosen restaurant and deal, and app
 * settings in one private SharedPreferences file. Each Save method writes one key through get and
 * a small put helper. Each Get method reads the key back and returns its own default when the key
 * is absent. The login and OTP screens write the user fields and flags here, then read the
 * restaurant id and deal type to choose the next screen. Lists are kept as JSON strings through
 * Gson.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class Preferences {
    /**
     * Every key lives in this one file, so renaming the file or a key leaves values saved under
     * the old name unread.
     */
    private static final String NAME = "syvavo_preferences";
    private static final String AUTH_KEY = "auth_key";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_MOBILE = "user_mobile";
    private static final String USER_PIC_URL = "user_pic_url";
    private static final String LOGGED_IN = "logged_in";
    private static final String MOBILE_VERIFIED = "mobile_verified";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String SYVAVO_RUPEES = "syvavo_rupees";
    private static final String ACTIVE_COUPONS = "active_coupons";
    private static final String RESTAURANT_ID = "restaurant_id";
    private static final String DEAL_TYPE = "deal_type";
    private static final String EXPIRY_TIME = "expiry_time";
    private static final String AVAILABLE_CITIES = "available_cities";
    private static final String ALARM_SET = "alarm_set";
    private static final String TOUR_SHOWN = "tour_shown";
    private static final String FILTERS = "filters";
    private static final String LOCATION = "location";
    private static final String PLACE = "place";

    /**
     * Every read and write goes through this, so all methods share the same file, opened in
     * private mode.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each helper opens its own editor and applies it. The new value is visible to reads at once
     * while the disk write happens in the background, and a series of saves goes through as
     * separate edits.
     */
    private static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void SaveAuthKey(Context context, String value) { putString(context, AUTH_KEY, value); }

    /**
     * A missing auth key reads as an empty string, not null, unlike the user id, name, email and
     * mobile getters below.
     */
    public static String GetAuthKey(Context context) { return get(context).getString(AUTH_KEY, ""); }

    public static void SaveUserId(Context context, String value) { putString(context, USER_ID, value); }

    public static String GetUserId(Context context) { return get(context).getString(USER_ID, null); }

    public static void SaveUserName(Context context, String value) { putString(context, USER_NAME, value); }

    public static String GetUserName(Context context) { return get(context).getString(USER_NAME, null); }

    public static void SaveUserEmail(Context context, String value) { putString(context, USER_EMAIL, value); }

    public static String GetEmailAddress(Context context) { return get(context).getString(USER_EMAIL, null); }

    public static void SaveUserMobile(Context context, String value) { putString(context, USER_MOBILE, value); }

    public static String GetMobileNumber(Context context) { return get(context).getString(USER_MOBILE, null); }

    public static void SaveUserPicUrl(Context context, String value) { putString(context, USER_PIC_URL, value); }

    public static void SaveIsLoggedIn(Context context, boolean value) { putBoolean(context, LOGGED_IN, value); }

    public static boolean IsLoggedIn(Context context) { return get(context).getBoolean(LOGGED_IN, false); }

    public static void SaveMobileVerified(Context context, boolean value) { putBoolean(context, MOBILE_VERIFIED, value); }

    public static boolean IsMobileVerified(Context context) { return get(context).getBoolean(MOBILE_VERIFIED, false); }

    public static void SaveReferralCode(Context context, String value) { putString(context, REFERRAL_CODE, value); }

    public static String GetReferralCode(Context context) { return get(context).getString(REFERRAL_CODE, ""); }

    /**
     * Floats have no put helper, so this edits directly; GetSyvavoRupees reads 0 when nothing was
     * saved.
     */
    public static void SaveSyvavoRupees(Context context, float value) {
        get(context).edit().putFloat(SYVAVO_RUPEES, value).apply();
    }

    public static float GetSyvavoRupees(Context context) { return get(context).getFloat(SYVAVO_RUPEES, 0); }

    public static void SaveActiveCoupons(Context context, int value) { putInt(context, ACTIVE_COUPONS, value); }

    public static int GetActiveCoupons(Context context) { return get(context).getInt(ACTIVE_COUPONS, 0); }

    public static void SaveRestaurantId(Context context, String value) { putString(context, RESTAURANT_ID, value); }

    public static String GetRestaurantId(Context context) { return get(context).getString(RESTAURANT_ID, null); }

    public static void SaveDealType(Context context, int value) { putInt(context, DEAL_TYPE, value); }

    /**
     * Returns -1 when no deal type was saved. The login and OTP screens pass this value with the
     * stored restaurant id when they open restaurant details.
     */
    public static int GetDealType(Context context) { return get(context).getInt(DEAL_TYPE, -1); }

    public static void SaveExpiryTime(Context context, String value) { putString(context, EXPIRY_TIME, value); }

    public static String GetExpiryTime(Context context) { return get(context).getString(EXPIRY_TIME, null); }

    /**
     * Saved as one JSON array string, so the array A, B is stored as ["A","B"]; a null array is
     * stored as the JSON text null.
     */
    public static void SaveAvailableCities(Context context, String[] cities) {
        putString(context, AVAILABLE_CITIES, new Gson().toJson(cities));
    }

    /**
     * Always returns a new, modifiable list. A missing key or a stored null array gives an empty
     * list, because Gson parses the text null to null; otherwise the list holds the parsed
     * elements in saved order.
     */
    public static ArrayList<String> GetAvailableCities(Context context) {
        String json = get(context).getString(AVAILABLE_CITIES, null);
        String[] cities = json == null ? null : new Gson().fromJson(json, String[].class);
        return cities == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(cities));
    }

    public static void SaveAlarmSet(Context context, boolean value) { putBoolean(context, ALARM_SET, value); }

    public static boolean GetAlarmSet(Context context) { return get(context).getBoolean(ALARM_SET, false); }

    public static void SaveTourShown(Context context, boolean value) { putBoolean(context, TOUR_SHOWN, value); }

    public static boolean IsTourShown(Context context) { return get(context).getBoolean(TOUR_SHOWN, false); }

    /**
     * Filters and place are kept as whatever strings the caller passes; this class does not parse
     * them.
     */
    public static void SaveFilters(Context context, String value) { putString(context, FILTERS, value); }

    public static String GetFilters(Context context) { return get(context).getString(FILTERS, null); }

    public static void SaveLocation(Context context, boolean value) { putBoolean(context, LOCATION, value); }

    public static boolean GetLocation(Context context) { return get(context).getBoolean(LOCATION, false); }

    public static void SavePlace(Context context, String value) { putString(context, PLACE, value); }

    public static String GetPlace(Context context) { return get(context).getString(PLACE, null); }
}
