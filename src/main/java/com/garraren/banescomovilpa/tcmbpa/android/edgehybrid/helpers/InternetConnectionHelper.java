/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager through
 * the application-wide context from EdgeApplication. On Android 6.0 and later it checks the active
 * network's transports; before that it falls back to the deprecated NetworkInfo API.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeApplication;

public class InternetConnectionHelper {

    // Return true if the device is connected to the internet
    public static boolean isOnline() {
        Context ctx = EdgeApplication.getContext();
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork and getNetworkCapabilities exist only from API 23 (M), so older devices
        // must take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Use the most current and non-deprecated mechanism
            NetworkCapabilities networkCaps = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            // A null result, such as when there is no active network, falls through to false.
            if (networkCaps != null) {
                // Only cellular, Wi-Fi and Ethernet count, so a network whose only transport is
                // something else, such as Bluetooth, gives false. Having a transport is enough;
                // reachability of the internet is not checked.
                if(networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    return true;
                if(networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    return true;
                if(networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    return true;
            }
        } else {
            // Use the older deprecated way of getting the network information
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting already counts as online.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
}
