package com.welritia.bugfraudsdklib.services;

/**
 * Receives an HttpTask's response on the main thread.
 */
interface TimeSyncCallback {

    void onResponse(HttpResponse response);
}
