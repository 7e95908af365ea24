package com.welritia.bugfraudsdklib.model;

/**
 * Sent as record type 10 when a session ends.
 */
public class SessionRecord {
    public String secondaryId;
    public String primaryId;
    public String sessionId;
    public String token;
    public String androidId;
    public AppCacheState sessionInfo;
}
