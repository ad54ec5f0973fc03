/*
 * Forwards straight to ScreenUtils.getUserAgent, adding no logic of its own.
 */
package com.dratetia.support.util.http;

import android.content.Context;

import com.dratetia.support.common.utils.ScreenUtils;

public class ClUtils {

    public static String getUserAgent(Context context) {
        return ScreenUtils.getUserAgent(context);
    }
}
