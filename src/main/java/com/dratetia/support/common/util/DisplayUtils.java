/*
 * Rounds a dp value to the nearest whole pixel count, using the system-wide display density.
 */
package com.dratetia.support.common.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the screen density of the system.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, so 5 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
