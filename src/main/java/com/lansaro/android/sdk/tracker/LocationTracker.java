/*
 * Checks the context, the fine location permission and an enabled provider in turn, and each
 * failure returns early with its own callback. Otherwise it asks for updates on the main looper
 * and schedules a LocationTimeoutTask. The OneShotLocationListener and the timeout task share the
 * timer, the resolved flag and the location manager.
 */
package com.lansaro.android.sdk.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One location fix, or after a timeout the last network fix, or "not available".
 */
public final class LocationTracker {
    private static final long TIMEOUT_MS = 5000;

    public interface LocationTrackerListener {
        void onLocation(Location location);

        void onLocationAccessPermissionDenied();

        void onLocationNotAvailable();
    }

    private LocationTracker() {
    }

    public static void getLocation(Context context, LocationTrackerListener listener) {
        if (context == null) {
            listener.onLocationNotAvailable();
            return;
        }
        // Only ACCESS_FINE_LOCATION is checked, so an app that holds only coarse location gets the
        // permission-denied callback.
        if (context.getPackageManager()
                .checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            listener.onLocationAccessPermissionDenied();
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network is preferred over gps; with both turned off, location is reported as not
        // available.
        String provider = locationManager.isProviderEnabled("network") ? "network"
                : locationManager.isProviderEnabled("gps") ? "gps" : null;
        if (provider == null) {
            listener.onLocationNotAvailable();
            return;
        }
        Timer timer = new Timer(true);
        AtomicBoolean resolved = new AtomicBoolean(false);
        OneShotLocationListener locationListener = new OneShotLocationListener(timer, resolved, locationManager, listener);
        // A minimum time and distance of 0 ask for every update; the callbacks run on the main
        // looper, so the caller's thread needs no looper of its own.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        // The daemon timer fires on its own thread after 5000 ms.
        timer.schedule(new LocationTimeoutTask(resolved, locationManager, locationListener, context, listener), TIMEOUT_MS);
    }
}
