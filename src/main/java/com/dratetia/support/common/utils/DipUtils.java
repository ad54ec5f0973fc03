/*
 * Converts dip to pixels with the system-wide density, either exactly as a float or rounded to the
 * nearest whole pixel.
 */
package com.dratetia.support.common.utils;

import android.content.res.Resources;

/**
 * dip to pixel conversion with the screen density of the system.
 */
public class DipUtils {

    public static float dipToPxFloat(float dip) {
        return dip * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dipToPx(float dip) {
        // At density 1.5, 3 dip gives 4.5; adding 0.5 gives 5.0, which truncates to 5.
        return (int) (dipToPxFloat(dip) + 0.5f);
    }

    public static int dip2px(float dip) {
        return dipToPx(dip);
    }
}
