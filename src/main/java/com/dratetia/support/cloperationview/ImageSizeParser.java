/*
 * Reads pixel dimensions encoded in an image URL so callers can size a view before the bitmap
 * loads.
 */
package com.dratetia.support.cloperationview;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImageSizeParser {
    /**
     * Digits, underscore, digits, then a dot; only the first match is used, e.g. "a_640_360.jpg"
     * gives "640_360.".
     */
    private static final Pattern sizePattern = Pattern.compile("(\\d+_\\d+\\.)");

    public static ImageSize parse(String url) {
        ImageSize size = new ImageSize();
        // parse url
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = sizePattern.matcher(url);
            if (matcher.find()) {
                String content = matcher.group();
                String[] arr = content.split("_");
                try {
                    size.width = Integer.valueOf(arr[0]);
                    // arr[1] keeps the trailing dot ("360."), which Float accepts before
                    // truncating to an int; a number too large for int throws, and the catch
                    // leaves that field and any later one at 0.
                    size.height = Float.valueOf(arr[1]).intValue();
                } catch (Exception e) {
                }
            }
        }
        return size;
    }
}
