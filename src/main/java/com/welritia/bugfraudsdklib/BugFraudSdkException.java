package com.welritia.bugfraudsdklib;

/**
 * The SDK's own error. Unchecked; BugFraudSdk passes it on to the caller instead of swallowing it.
 */
public class BugFraudSdkException extends RuntimeException {

    public BugFraudSdkException(String message) {
        super(message);
    }
}
