/*
 * Adds the user's location to the request's parameters when a fix arrives, then always moves on to
 * the device-info step, even when permission is denied or no location exists.
 */
package com.lansaro.android.sdk;

import android.annotation.SuppressLint;
import android.location.Location;

import com.lansaro.android.sdk.tracker.LocationTracker;

import java.util.Locale;

final class UserLocationListener implements LocationTracker.LocationTrackerListener {
  final SimplUserApprovalRequest request;

  UserLocationListener(SimplUserApprovalRequest request) {
    this.request = request;
  }

  @Override
  public final void onLocation(Location location) {
    // The value is formatted as latitude,longitude with six decimals and a US locale so the
    // separator is a dot, e.g. 12.971600,77.594600.
    request.mSimplParams.add(
        SimplParam.create(
            "SIMPL-USER-LOCATION",
            String.format(
                Locale.US, "%f,%f", location.getLatitude(), location.getLongitude())));
    request.addDeviceInfo();
  }

  @SuppressLint({"LongLogTag"})
  @Override
  public final void onLocationAccessPermissionDenied() {
    request.addDeviceInfo();
  }

  @SuppressLint({"LongLogTag"})
  @Override
  public final void onLocationNotAvailable() {
    request.addDeviceInfo();
  }
}
