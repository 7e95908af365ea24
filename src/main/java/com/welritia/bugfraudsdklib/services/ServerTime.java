package com.welritia.bugfraudsdklib.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The endpoint's clock, as an offset from the device's. A start without a usable Date header keeps
 * the device's clock.
 */
final class ServerTime {
    private static volatile long offset;

    private ServerTime() {
    }

    /**
     * Sends a HEAD to the endpoint, keeps its clock, then tells the callback on the main thread.
     */
    static void sync(RequestSender sender, TimeSyncCallback callback) {
        sender.sendHead(Constants.getEndpointUrl(), response -> {
            offset = offsetOf(response.getHeader("Date"));
            callback.onResponse(response);
        });
    }

    /**
     * 0 (the device's clock) when the HEAD failed or its Date is missing or unreadable.
     */
    private static long offsetOf(String date) {
        if (date == null) {
            return 0;
        }
        try {
            long server = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                    .parse(date).getTime();
            return server - System.currentTimeMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Current time on the endpoint's clock, in epoch milliseconds.
     */
    static long now() {
        return System.currentTimeMillis() + offset;
    }
}
