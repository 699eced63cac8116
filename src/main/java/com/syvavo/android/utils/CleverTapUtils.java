/*
 * Sends analytics to CleverTap. It builds property maps for events (user, restaurant, place) and
 * pushes profile updates from the stored user, a Facebook Graph reply or a Google+ person. The
 * Get* methods only build maps, which callers merge and pass to PushEvent. The Push* methods send
 * straight to the SDK instance for the given context.
 */
package com.syvavo.android.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.GraphResponse;
import com.google.android.gms.plus.model.people.Person;
import com.syvavo.android.models.Restaurant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CleverTapUtils {
    public static void PushEvent(Context context, String event, Map<String, Object> properties) {
        CleverTapAPI.getInstance(context).event.push(event, properties);
    }

    /**
     * The logged-in user's details, in a new map the caller may add to.
     */
    public static Map<String, Object> GetUser(Context context) {
        // Keys here are event property names, unlike PushUser, which uses CleverTap's profile keys
        // for the same four values.
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", Preferences.GetUserId(context));
        user.put("user_name", Preferences.GetUserName(context));
        user.put("user_email", Preferences.GetEmailAddress(context));
        user.put("user_mobile", Preferences.GetMobileNumber(context));
        return user;
    }

    public static void PushUser(Context context) {
        Map<String, Object> profile = new HashMap<>();
        // "Identity", "Name", "Email" and "Phone" are CleverTap's standard profile fields, so this
        // updates the user's profile rather than logging an event.
        profile.put("Identity", Preferences.GetUserId(context));
        profile.put("Name", Preferences.GetUserName(context));
        profile.put("Email", Preferences.GetEmailAddress(context));
        profile.put("Phone", Preferences.GetMobileNumber(context));
        CleverTapAPI.getInstance(context).profile.push(profile);
    }

    public static void PushFbUser(Context context, GraphResponse response) {
        JSONObject user = response.getJSONObject();
        // A Graph reply without a JSON body pushes nothing.
        if (user == null) return;
        Map<String, Object> profile = new HashMap<>();
        // optString returns an empty string for a missing key, so an absent field is sent as ""
        // rather than failing.
        profile.put("Name", user.optString("first_name"));
        profile.put("Email", user.optString("email"));
        profile.put("Gender", user.optString("gender"));
        CleverTapAPI.getInstance(context).profile.push(profile);
    }

    public static void PushGPlusUser(Context context, Person person) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("Name", person.getDisplayName());
        profile.put("Gender", person.getGender() == Person.Gender.MALE ? "male" : "female");
        CleverTapAPI.getInstance(context).profile.push(profile);
    }

    public static Map<String, Object> GetRestaurant(Restaurant restaurant) {
        Map<String, Object> map = new HashMap<>();
        map.put("restaurant_id", restaurant.getId());
        map.put("restaurant_name", restaurant.getName());
        // Locality and city are added only when an address exists; otherwise the map holds just
        // the id and name.
        if (restaurant.getAddress() != null) {
            map.put("locality", restaurant.getAddress().getLocality());
            map.put("city", restaurant.getAddress().getCity());
        }
        return map;
    }

    /**
     * Builds the event properties for a chosen place: its name and place id.
     */
    public static Map<String, Object> GetLocation(PlacesSearch place) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", place.getName());
        map.put("place_id", place.getPlaceId());
        return map;
    }
}
