/*
 * Small helpers that turn strings into numbers without throwing, and map null or empty strings to
 * defaults.
 */
package com.dratetia.libraries.clforum.util;

import android.text.TextUtils;

/**
 * 数字工具类
 */
public class NumberUtils {

    /**
     * Rounds up to whole thousands: "1500" gives 2, "1000" gives 1, "1" gives 1, and unparsable
     * input gives 0.
     */
    public static int toCeilKilo(String num) {
        return (int) Math.ceil(parseIntSafe(num) * 1.0f / 1000);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Falls back to "" when both the string and the default are null or empty.
     */
    public static String defaultIfEmpty(String str, String defOnEmpty) {
        return TextUtils.isEmpty(str) ? (defOnEmpty == null ? "" : defOnEmpty) : str;
    }

    /**
     * Only the exact text "0" counts as zero, so "00" and "0.0" do not.
     */
    public static boolean isEmptyOrZero(String str) {
        return TextUtils.isEmpty(str) || "0".equals(str);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both give
     * 0. "12.5" also gives 0.
     */
    public static int parseIntSafe(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {/* no op */}
        return result;
    }

    /**
     * Works like parseIntSafe, but returns the caller's fallback instead of 0.
     */
    public static int parseIntOrDefault(String str, int defaultVal) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {/* no op */}
        return defaultVal;
    }

    public static long parseLongSafe(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {/* no op */}
        return result;
    }

}
