/*
 * Thin wrappers over android.util.Log at info, debug and verbose levels that prefix each message
 * with the calling thread's id and a space, and return Log's result.
 */
package com.dratetia.libraries.clforum.widget.video.player;

import android.util.Log;

/**
 * 播放器日志
 */
public class PlayerLog {
    public static int info(String tag, String msg) {
        return Log.i(tag, withThreadId(msg));
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, withThreadId(msg));
    }

    public static int verbose(String tag, String msg) {
        return Log.v(tag, withThreadId(msg));
    }

    private static String withThreadId(String msg) {
        return Thread.currentThread().getId() + " " + msg;
    }
}
