package com.welritia.bugfraudsdklib.model;

/**
 * The system the device runs: OS version, platform and model.
 */
public class DeviceProfile {
    public String version;
    public String platform;
    public String model;
}
