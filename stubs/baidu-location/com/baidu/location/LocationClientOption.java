// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): holds the
// request settings the app makes; the device stand-in has no fix whatever they are.
package com.baidu.location;

public final class LocationClientOption {

    /** How a location is got: GPS and network, network only, or the device's sensors only. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between two results; below 1000 a single result. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
