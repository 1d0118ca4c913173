/*
 * The SDK's log lines, written through android.util.Log only while logging is enabled.
 */
package com.m3839.sdk.paid.internal.util;

import android.util.Log;

public class Logger {

    /**
     * Volatile so a change made on one thread is seen by threads that log later. Logging is off by
     * default, so nothing is written until setLogEnabled(true) is called.
     */
    private static volatile boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void info(String tag, String message) {
        // String.valueOf makes a null message log as the text null.
        if (logEnabled) Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        if (logEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        if (logEnabled) Log.v(tag, String.valueOf(message));
    }
}
