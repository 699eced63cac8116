/*
 * Device details sent with approval requests: the manufacturer and model from Build, plus the
 * IMEI, which DeviceTracker leaves null when it cannot read it.
 */
package com.lansaro.android.sdk.model;

public final class Device {
    private final String mManufacturer;
    private final String mModel;
    private final String mIMEINumber;

    public Device(String manufacturer, String model, String imeiNumber) {
        mManufacturer = manufacturer;
        mModel = model;
        mIMEINumber = imeiNumber;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public String getIMEINumber() {
        return mIMEINumber;
    }
}
