/*
 * Shows only a progress bar while it looks for a location. onCreate either answers at once with a
 * cached fix, or registers for updates from every enabled provider and starts a timeout. Whichever
 * comes first of an update, the timeout, a back press or a failure goes through answer, which
 * stops listening and finishes. getAddress turns the chosen location into text for the result.
 */
package com.syvavo.android.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device's location (the newest last known fix, else one update, for up to 15 seconds)
 * and its address. Answers RESULT_CANCELED (0) with the coordinates both in a "location" bundle and
 * as top-level "lat"/"lng" doubles, plus the address lines under RESULT_DATA_KEY when the geocoder
 * gives one; answers RESULT_FIRST_USER (1) when no location is found.
 */
public class DetectLocationActivity extends BaseActivity implements LocationListener {

    public static final String RESULT_DATA_KEY = "com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY";
    /**
     * Milliseconds to wait for a fresh update before answering with no location.
     */
    private static final long TIMEOUT = 15000;

    private LocationManager mLocationManager;
    private final Handler mHandler = new Handler();
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            answer(null);
        }
    };
    /**
     * Set by the first answer, so later callbacks change nothing, such as a second provider's
     * update arriving before finish takes effect.
     */
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            // Picks the newest cached fix among the enabled providers by fix time; for example,
            // fixes timed 1000 and 5000 give the 5000 one.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null) {
                answer(best);
                return;
            }
            for (String provider : mLocationManager.getProviders(true)) {
                // Zero minimum time and distance ask for updates as soon as possible, and the
                // first one from any provider is used.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            }
            // If no provider is enabled, nothing is registered and only this timeout ends the
            // screen.
            mHandler.postDelayed(mTimeout, TIMEOUT);
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or an unknown provider ends the screen with no
            // location instead of crashing.
            answer(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        answer(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Leaving counts as no location found, so callers never get code 0 without data.
     */
    @Override
    public void onBackPressed() {
        answer(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeated here for when the screen is destroyed before answering, so neither the timeout
        // nor the listener outlives it.
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(this);
    }

    private void answer(Location location) {
        if (mAnswered) return;
        mAnswered = true;
        // Stops the timeout and updates before finishing so no further callback reaches a finished
        // screen.
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(this);
        if (location == null) {
            setResult(Activity.RESULT_FIRST_USER);
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", location.getLatitude());
        bundle.putDouble("lng", location.getLongitude());
        Intent data = new Intent()
                .putExtra("location", bundle)
                .putExtra("lat", location.getLatitude())
                .putExtra("lng", location.getLongitude());
        // A failed lookup only drops the address; the coordinates are still returned.
        String address = getAddress(location);
        if (address != null) data.putExtra(RESULT_DATA_KEY, address);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * The address as lines with the locality second to last and the city first on the last line,
     * or null when the geocoder finds none.
     */
    private String getAddress(Location location) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            // Example: sub-locality S, locality L and admin area A give the two lines S and "L,
            // A". If either of the first two is missing, the geocoder's own address lines are
            // used.
            if (address.getSubLocality() != null && address.getLocality() != null) {
                lines.add(address.getSubLocality());
                lines.add(address.getLocality() + (address.getAdminArea() == null ? "" : ", " + address.getAdminArea()));
            } else {
                // getMaxAddressLineIndex is -1 when there are no lines, so the loop adds nothing
                // and the join yields an empty string, which answer still puts in the result.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) lines.add(address.getAddressLine(i));
            }
            return TextUtils.join(System.getProperty("line.separator"), lines);
        } catch (Exception e) {
            return null;
        }
    }
}
