/*
 * Formats a whole number of seconds as minutes and zero-padded seconds; for example, 125 gives
 * 2:05 and 3600 gives 60:00.
 */
package com.dratetia.libraries.clforum.widget.video.helper;

import java.util.Locale;

/**
 * A video's length for its card: seconds as m:ss.
 */
public final class VideoTimeFormatter {

    private VideoTimeFormatter() {
    }

    public static String format(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
