package com.welritia.bugfraudsdklib.services;

/**
 * Told once the engine that BugFraudService.start began is running.
 */
public interface ClientCallback {

    void engineReady();
}
