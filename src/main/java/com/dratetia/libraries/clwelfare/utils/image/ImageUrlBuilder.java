/*
 * A stateless helper whose only data is the ascending size table that build scans.
 */
package com.dratetia.libraries.clwelfare.utils.image;

import android.text.TextUtils;

import com.dratetia.libraries.clwelfare.utils.ImageSize;

/**
 * The URL of a picture's copy that the image server scales down: "_N_N.jpg" after the picture's
 * URL, N the smallest of its square sizes that holds the size shown.
 */
public class ImageUrlBuilder {

    private static final int[] SQUARE_SIZES = {50, 70, 80, 100, 140, 160, 320, 640};

    /**
     * Type 0 (the only one used) asks for a square copy; a size above 640, or an empty URL, gives
     * the URL unchanged.
     */
    public static String build(ImageSize size, String url, int type) {
        // A null url is also returned as it came.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The ascending order makes the first fit the smallest: a 90 by 60 size skips 50, 70 and
        // 80 and gives url_100_100.jpg, while 700 by 10 fits none.
        for (int side : SQUARE_SIZES) {
            if (size.width <= side && size.height <= side) {
                return url + "_" + side + "_" + side + ".jpg";
            }
        }
        return url;
    }
}
