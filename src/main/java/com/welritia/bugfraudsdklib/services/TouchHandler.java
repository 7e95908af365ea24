package com.welritia.bugfraudsdklib.services;

/**
 * Gives TouchListener the keystroke collector to stamp.
 */
final class TouchHandler implements TouchCallback {
    final KeystrokeCollector keystrokeCollector;

    TouchHandler(KeystrokeCollector keystrokeCollector) {
        this.keystrokeCollector = keystrokeCollector;
    }
}
