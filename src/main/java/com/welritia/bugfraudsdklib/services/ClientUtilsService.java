package com.welritia.bugfraudsdklib.services;

import android.content.Context;

/**
 * Client utilities for the given context, handed out by BugFraudSdk.getClientUtilsService.
 */
public final class ClientUtilsService {
    final Context context;

    public ClientUtilsService(Context context) {
        this.context = context;
    }
}
