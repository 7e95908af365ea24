package com.welritia.bugfraudsdklib.model;

/**
 * Device facts gathered for one report.
 */
public class DeviceInfo {
    public String androidId;
    public String deviceId;
    public String installId;
    /**
     * "latitude,longitude" of the last known location, or null without one.
     */
    public String location;
    /**
     * Battery level in percent, or -1 when unknown.
     */
    public int battery;
}
