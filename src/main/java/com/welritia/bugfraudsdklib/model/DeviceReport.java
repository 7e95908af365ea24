package com.welritia.bugfraudsdklib.model;

/**
 * The full report, sent as record type 7.
 */
public class DeviceReport {
    public DeviceProfile profile;
    public String networkInfo;
    public IdentitySnapshot identity;
    public DeviceInfo deviceInfo;
}
