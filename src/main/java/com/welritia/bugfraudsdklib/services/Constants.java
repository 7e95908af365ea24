package com.welritia.bugfraudsdklib.services;

/**
 * The endpoint every request goes to. There is no built-in one: while it is null, nothing is sent.
 */
public final class Constants {
    private static volatile String endpointUrl;

    private Constants() {
    }

    public static String getEndpointUrl() {
        return endpointUrl;
    }

    public static void setEndpointUrl(String url) {
        endpointUrl = url;
    }
}
