package com.welritia.bugfraudsdklib.services;

/**
 * Where TouchListener finds the keystroke collector of the watched fields; null while none are
 * watched.
 */
final class GlobalTouchService {
    static volatile TouchCallback touchHandler;

    private GlobalTouchService() {
    }
}
