/*
 * Builds a Device from the manufacturer, the model and, when the context allows it, the IMEI, and
 * hands it to the listener before returning.
 */
package com.lansaro.android.sdk.tracker;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lansaro.android.sdk.model.Device;

public final class DeviceTracker {

    public interface DeviceTrackerListener {
        void onDeviceInfo(Device device);
    }

    private DeviceTracker() {
    }

    public static void getDeviceInfo(Context context, DeviceTrackerListener listener) {
        // Stays null when the context is null or the read throws, and the Device then carries
        // null.
        String imei = null;
        if (context != null) {
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                // Without READ_PHONE_STATE (or on newer systems) the IMEI is left out.
            }
        }
        listener.onDeviceInfo(new Device(Build.MANUFACTURER, Build.MODEL, imei));
    }
}
