/*
 * Static helpers for ad links: which links get the host's common parameters and sign, and whether
 * an intent has an activity that can open it.
 */
package com.dratetia.support.clad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dratetia.support.clad.net.ApiConfig;

/**
 * Link helpers of the ad requests.
 */
public class AdUtils {

    /**
     * Links to the ad host are sent with the common parameters and the sign; supplier links as they
     * are.
     */
    public static boolean needsSign(String link) {
        // A plain prefix test against ApiConfig's base URL; null gives false.
        return link != null && link.startsWith(ApiConfig.getBaseUrl());
    }

    /**
     * Whether some activity can open the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // startActivity requires. So true means starting the intent should find a target.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
