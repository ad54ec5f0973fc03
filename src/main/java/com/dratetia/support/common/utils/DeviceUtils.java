/*
 * Reports the current screen width in pixels from the given context's display metrics.
 */
package com.dratetia.support.common.utils;

import android.content.Context;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
