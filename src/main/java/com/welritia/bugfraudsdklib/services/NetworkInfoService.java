package com.welritia.bugfraudsdklib.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the device is on, read when a report is built.
 */
final class NetworkInfoService {
    private final ConnectivityManager connectivityManager;

    NetworkInfoService(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "NONE" when not connected.
     */
    String collectNetworkInfo() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /**
     * The network is read on demand, so no callback or receiver is registered and there is nothing
     * to end.
     */
    void stopUpdates() {
    }
}
