package com.welritia.bugfraudsdklib.services;

/**
 * Lifecycle of a BugFraudService.
 */
enum State {
    STOPPED, STARTING, RUNNING
}
