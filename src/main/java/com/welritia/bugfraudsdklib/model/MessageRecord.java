package com.welritia.bugfraudsdklib.model;

/**
 * The identifiers with the device's main facts, sent as record type 9.
 */
public class MessageRecord {
    public String sessionId;
    public String primaryId;
    public String secondaryId;
    public String token;
    public String androidId;
    public String version;
    public String platform;
    public String model;
}
