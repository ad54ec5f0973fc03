/*
 * All four methods share dpToPx and the system-wide display density.
 */
package com.dratetia.support.utils.display;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the screen density of the system.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }
}
