/*
 * Routes Courier messages to the Android log under one tag at debug, warning or error level. The
 * private constructor keeps it a static-only helper, visible within this package only.
 */
package com.dratetia.support.courier;

import android.util.Log;

/**
 * The Courier's log: plain messages, warnings and errors under one tag.
 */
final class CourierLog {
    private static final String TAG = "Courier";

    private CourierLog() {
    }

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
