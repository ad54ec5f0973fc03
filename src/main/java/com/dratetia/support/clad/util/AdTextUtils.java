/*
 * Static string helpers for zone ids, ad text and URL parameters; none of them throws.
 */
package com.dratetia.support.clad.util;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * Text helpers of the ad views and requests.
 */
public class AdTextUtils {

    /**
     * The zone id as a number; -1 when it is no number.
     */
    public static int parseId(String id) {
        try {
            // Spaces around the number are allowed, so " 12 " gives 12. "12a", "" and null all
            // give -1 through the caught exception.
            return Integer.parseInt(id.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The ad text on one line: line breaks become spaces; null gives "".
     */
    public static String formatContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Each line break, with the blanks around it, collapses to one space, and the ends are
        // trimmed. For example, "Sale\r\n  today" gives "Sale today".
        return content.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    /**
     * The value URL-encoded as UTF-8; null gives "".
     */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+" and reserved characters become percent codes; for example, "a b&c"
            // gives "a+b%26c". If encoding fails, the raw value is returned.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
