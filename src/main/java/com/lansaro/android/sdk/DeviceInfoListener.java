/*
 * Adds the device's manufacturer, model and IMEI to the request's parameters, then sends the
 * request.
 */
package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.Device;
import com.lansaro.android.sdk.tracker.DeviceTracker;

final class DeviceInfoListener implements DeviceTracker.DeviceTrackerListener {
  final SimplUserApprovalRequest request;

  DeviceInfoListener(SimplUserApprovalRequest request) {
    this.request = request;
  }

  @Override
  public final void onDeviceInfo(Device device) {
    request.mSimplParams.add(SimplParam.create("SIMPL-DEVICE-MANUFACTURER", device.getManufacturer()));
    request.mSimplParams.add(SimplParam.create("SIMPL-DEVICE-MODEL", device.getModel()));
    request.mSimplParams.add(SimplParam.create("SIMPL-DEVICE-IMEI", device.getIMEINumber()));
    // makeApiCall is used whenever the first-version listener is set, even if a V2 listener also
    // exists; otherwise makeApiCallV2 is used.
    if (request.mSimplUserApprovalListener != null) {
      request.makeApiCall();
    } else {
      request.makeApiCallV2();
    }
  }
}
