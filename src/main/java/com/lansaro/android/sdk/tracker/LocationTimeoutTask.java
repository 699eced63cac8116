package com.lansaro.android.sdk.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

final class LocationTimeoutTask extends TimerTask {
  final AtomicBoolean resolved;
  final LocationManager locationManager;
  final LocationListener locationListener;
  final Context context;
  final LocationTracker.LocationTrackerListener trackerListener;

  LocationTimeoutTask(
      AtomicBoolean resolved,
      LocationManager locationManager,
      LocationListener locationListener,
      Context context,
      LocationTracker.LocationTrackerListener trackerListener) {
    this.resolved = resolved;
    this.locationManager = locationManager;
    this.locationListener = locationListener;
    this.context = context;
    this.trackerListener = trackerListener;
  }

  @Override
  public final void run() {
    // Set first so a fix arriving during the fallback is ignored by the one-shot listener; a
    // callback that set it already has reported.
    if (!resolved.compareAndSet(false, true)) {
      return;
    }
    locationManager.removeUpdates(locationListener);
    // The cached network fix is read only with coarse permission and may be old.
    if (context.getPackageManager()
            .checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName())
        != PackageManager.PERMISSION_DENIED) {
      Location location = locationManager.getLastKnownLocation("network");
      if (location != null) {
        trackerListener.onLocation(location);
        return;
      }
    }
    // Reached when permission is missing or there is no cached fix.
    trackerListener.onLocationNotAvailable();
  }
}
