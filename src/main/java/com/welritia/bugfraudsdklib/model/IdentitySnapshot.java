package com.welritia.bugfraudsdklib.model;

/**
 * The four identifiers as they stood when the snapshot was taken.
 */
public class IdentitySnapshot {
    public String sessionId;
    public String primaryId;
    public String secondaryId;
    public String token;
}
