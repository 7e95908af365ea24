/*
 * Reports whether the device has an active cellular, Wi-Fi or Ethernet network, using the
 * capabilities API on Android M and later and the older network-info API on earlier versions.
 */
package org.apache.cordova.engine.edge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class InternetConnectionHelper {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities network = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // A null capabilities result, as when no network is active, falls through to false.
            if (network != null) {
                // A network with none of these three transports, such as Bluetooth-only, counts as
                // offline.
                if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    return true;
            }
            return false;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A connection that is still being set up already counts as online here.
            return ni != null && ni.isConnectedOrConnecting();
        }
    }
}
