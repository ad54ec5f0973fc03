/*
 * Logs under one fixed tag; String.valueOf turns a null message into the text "null".
 */
package com.dratetia.support.util.common;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
