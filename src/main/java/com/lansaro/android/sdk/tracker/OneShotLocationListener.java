package com.lansaro.android.sdk.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shares resolved with the timeout task; whichever side sets it first reports, and the other
 * reports nothing.
 */
final class OneShotLocationListener implements LocationListener {
  final Timer timer;
  final AtomicBoolean resolved;
  final LocationManager locationManager;
  final LocationTracker.LocationTrackerListener listener;

  OneShotLocationListener(
      Timer timer,
      AtomicBoolean resolved,
      LocationManager locationManager,
      LocationTracker.LocationTrackerListener listener) {
    this.timer = timer;
    this.resolved = resolved;
    this.locationManager = locationManager;
    this.listener = listener;
  }

  @Override
  public final void onLocationChanged(Location location) {
    // A callback cancels the pending timeout, even when the event is then ignored; only a status
    // that keeps waiting leaves it pending.
    timer.cancel();
    if (resolved.compareAndSet(false, true)) {
      locationManager.removeUpdates(this);
      listener.onLocation(location);
    }
  }

  @Override
  public final void onProviderDisabled(String provider) {
    timer.cancel();
    if (resolved.compareAndSet(false, true)) {
      locationManager.removeUpdates(this);
      listener.onLocationNotAvailable();
    }
  }

  @Override
  public final void onProviderEnabled(String provider) {
    timer.cancel();
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {
    if (!resolved.get()) {
      // AVAILABLE and TEMPORARILY_UNAVAILABLE keep waiting, with the timeout still pending; any
      // other status ends the wait as unavailable.
      if (status == LocationProvider.AVAILABLE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
        return;
      }
      timer.cancel();
      locationManager.removeUpdates(this);
      listener.onLocationNotAvailable();
    }
  }
}
