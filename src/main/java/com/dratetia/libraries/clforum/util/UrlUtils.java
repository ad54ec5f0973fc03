/*
 * Turns local paths into file Uris and leaves web addresses unchanged.
 */
package com.dratetia.libraries.clforum.util;

import android.text.TextUtils;

public class UrlUtils {

    public static String toLocalUrl(String path) {
        if (!TextUtils.isEmpty(path) && !isHttpUrl(path)) {
            if (path.startsWith("/")) {
                return "file://" + path;
            } else {
                return "file:///" + path;
            }
        } else {
            return path;
        }
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
    }

}
