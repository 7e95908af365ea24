package com.welritia.bugfraudsdklib.services;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's identifiers.
 */
final class AndroidDeviceIdService {
    private final Context context;

    AndroidDeviceIdService(Context context) {
        this.context = context;
    }

    String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A name-based UUID of the ANDROID_ID and the build fingerprint: the same for this device and
     * signing key until a factory reset.
     */
    String getDeviceId() {
        String source = getAndroidId() + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
