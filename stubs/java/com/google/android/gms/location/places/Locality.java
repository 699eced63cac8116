// Stand-in for Google Play services' place search (com.google.android.gms.location.places): localities read from a data file.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Locality implements Place, AutocompletePrediction {
    private static List<Locality> sAll;
    private final String mId;
    private final String mName;
    private final String mCity;
    private final LatLng mLatLng;

    private Locality(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        mCity = json.optString("city");
        mLatLng = new LatLng(json.optDouble("lat"), json.optDouble("lng"));
    }

    /** The data file is the system property "places.data", else stubs/places.json in the working directory. */
    static synchronized List<Locality> all() {
        if (sAll == null) {
            String path = System.getProperty("places.data", "stubs/places.json");
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                List<Locality> all = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    all.add(new Locality(array.getJSONObject(i)));
                }
                sAll = all;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the localities file " + path, e);
            }
        }
        return sAll;
    }

    boolean matches(String query) {
        String q = query.trim().toLowerCase();
        return !q.isEmpty() && (mName.toLowerCase().contains(q) || mCity.toLowerCase().contains(q));
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public CharSequence getName() {
        return mName;
    }

    @Override
    public LatLng getLatLng() {
        return mLatLng;
    }

    /**
     * Ignores matchStyle and returns the plain name, unlike Play services, which applies the given
     * style to the parts of the primary text that match the query.
     */
    @Override
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mName;
    }

    @Override
    public String getPlaceId() {
        return mId;
    }
}
