/*
 * Null-tolerant text checks that delegate to TextUtils: a non-empty test, and an equality test in
 * which two nulls count as equal.
 */
package com.dratetia.support.common.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
