/*
 * Gathers two text helpers. getLength hands the width count to the car-price module's
 * TextLengthUtils, and toQueryString joins a map into an encoded query.
 */
package cn.branonex.chelunheadline.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Text length as the user screens count it, and query strings.
 */
public class TextLengthUtils {

    /**
     * Letters, digits and '_' count half, every other character one (as the car-price module counts).
     */
    public static float getLength(String text) {
        return cn.branonex.baojia.utils.TextLengthUtils.getTextWidth(text);
    }

    /**
     * "k1=v1&k2=v2", keys and values URL-encoded; empty for no params.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, so the result never starts
                // or ends with '&'. For example, {a=1, b=x y} gives a=1&b=x%20y, in the map's
                // iteration order, and a null or empty value gives "k=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(entry.getKey())).append('=')
                        .append(Uri.encode(TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue()));
            }
        }
        return sb.toString();
    }
}
