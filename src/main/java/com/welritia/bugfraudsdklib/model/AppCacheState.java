package com.welritia.bugfraudsdklib.model;

/**
 * Session information carried by the session record. BugFraudService only passes it on and fills
 * no field, so it has none.
 */
public class AppCacheState {
}
