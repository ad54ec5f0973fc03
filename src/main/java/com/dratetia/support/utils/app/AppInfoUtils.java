/*
 * Returns the version code through ScreenUtils.getVersionCode, adding no logic of its own.
 */
package com.dratetia.support.utils.app;

import android.content.Context;

import com.dratetia.support.common.utils.ScreenUtils;

public class AppInfoUtils {

    /**
     * @return the app's version code.
     */
    public static int getAppCode(Context context) {
        return ScreenUtils.getVersionCode(context);
    }
}
