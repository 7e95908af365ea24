/*
 * Wraps android.util.Log so that verbose and debug output pass through one switch. That switch
 * returns false, so v and d log nothing and return 0. The i, w and e methods are not gated and
 * return whatever Log returns.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.util.Log;

public class LogHelper {

    // Wrapper for the android.util.Log API in order to disable some logs
    public static int v(String tag, String msg) {
        if (isDebugLoggingEnabled()) {
            return Log.v(tag, msg);
        }
        // Log methods return the number of bytes written, so 0 stands for nothing written.
        return 0;
    }
    public static int v(String tag, String msg, Throwable tr) {
        if (isDebugLoggingEnabled()) {
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    public static int d(String tag, String msg) {
        if (isDebugLoggingEnabled()) {
            return Log.d(tag, msg);
        }
        return 0;
    }
    public static int d(String tag, String msg, Throwable tr) {
        if (isDebugLoggingEnabled()) {
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Info, warning and error output is never filtered.
     */
    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }
    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }
    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }
    /**
     * Logs only the throwable and its stack trace, with no message.
     */
    public static int w(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    // Verbose and debug logging is disabled
    private static boolean isDebugLoggingEnabled() {
        // Returning true here turns on v and d together. There is no separate switch for each
        // level.
        return false;
    }
}
