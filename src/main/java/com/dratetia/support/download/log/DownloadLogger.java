/*
 * Writes download messages under one tag at four levels; warn and error are written whatever the
 * debug setting.
 */
package com.dratetia.support.download.log;

import android.util.Log;

/**
 * Log of the download manager; debug and info lines only when debug is set.
 */
public class DownloadLogger {

    private static final String TAG = "DownloadManager";

    /**
     * Volatile so that a change made through setDebug on one thread is seen by logging threads; it
     * is off by default.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
