/*
 * Builds a new DeviceProfile on each call from the OS release, Build.MODEL and the fixed platform
 * "Android".
 */
package com.welritia.bugfraudsdklib.services;

import android.os.Build;

import com.welritia.bugfraudsdklib.model.DeviceProfile;

/**
 * The device's system facts.
 */
final class CacheInfo {

    DeviceProfile collectDeviceInfo() {
        DeviceProfile profile = new DeviceProfile();
        profile.version = Build.VERSION.RELEASE;
        profile.platform = "Android";
        profile.model = Build.MODEL;
        return profile;
    }
}
