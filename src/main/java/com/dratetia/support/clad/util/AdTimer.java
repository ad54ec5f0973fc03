/*
 * A java.util.Timer whose single worker thread is named "ad-timer" and runs as a daemon.
 */
package com.dratetia.support.clad.util;

import java.util.Timer;

/**
 * The show timer of an ad view: a daemon timer, so an ad view left undestroyed never keeps the
 * process alive.
 */
public class AdTimer extends Timer {
    public AdTimer() {
        super("ad-timer", true);
    }
}
