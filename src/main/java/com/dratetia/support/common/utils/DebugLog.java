/*
 * Every method here funnels into one of two paths. Debug and info calls are gated on a single
 * process-wide switch, and error calls go straight to Log.e under the same tag. The many names are
 * aliases, so callers that use different names share one switch and one tag.
 */
package com.dratetia.support.common.utils;

import android.util.Log;

/**
 * Debug logging of the support libraries. Messages are written only after {@link #enableDebug()};
 * errors are always written.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    /**
     * Volatile so that enabling on one thread is seen by logging calls on other threads; nothing
     * in this class sets it back to false.
     */
    private static volatile boolean enabled = false;

    public static void enableDebug() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void log(String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" rather than handing null to
            // Log.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void d(String message) {
        log(message);
    }

    public static void i(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void debug(Object message) {
        // A Throwable is logged with its stack trace and an empty message, rather than being
        // flattened to its toString text.
        if (message instanceof Throwable) {
            if (enabled) {
                Log.d(TAG, "", (Throwable) message);
            }
        } else {
            log(String.valueOf(message));
        }
    }

    public static void logDetail(Object detail) {
        log(String.valueOf(detail));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
