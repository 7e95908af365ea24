package com.welritia.bugfraudsdklib.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install id: a random UUID made on first use and kept in the SDK's preferences, so it stays the
 * same across starts until the app's data is cleared.
 */
final class AndroidScreenService {
    private final Context context;

    AndroidScreenService(Context context) {
        this.context = context;
    }

    synchronized String getInstallId() {
        SharedPreferences prefs = context.getSharedPreferences("bugfraudsdk", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("installId", installId).commit();
        }
        return installId;
    }
}
