package com.welritia.bugfraudsdklib.services;

/**
 * Request limit checked by HttpTask. No limit is set, so the gate never closes; HttpTask sends
 * either way.
 */
final class ThresholdGate {

    private ThresholdGate() {
    }

    static boolean exceedsLimit() {
        return false;
    }
}
