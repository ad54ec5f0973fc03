/*
 * Turns an image URL from the app's own servers into a sized thumbnail URL by appending one of the
 * suffixes in sizeSuffixes. The suffix is chosen from the target pixel size and from whether the
 * device is on Wi-Fi.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.common.utils.NetworkUtils;

public class ThumbnailUrl {

    public static String[] sizeSuffixes = {
            "_50_50.jpg",
            "_70_70.jpg",
            "_100_100.jpg",
            "_140_140.jpg",
    };

    public static String toThumbnailUrl(Context context, String url, int targetPx) {
        String ret = url;
        if (TextUtils.isEmpty(url)) {
            ret = null;
        } else if (!url.startsWith("http") && !url.startsWith("https")) {
            // do nothing
        } else if (!UrlUtils.isOwnUrl(url)) {
            // do nothing
        } else {
            int sizeIndex = pickSizeIndex(targetPx);
            if (NetworkUtils.isWifi(context)) {
                // On Wi-Fi, indices 4 and 5 from pickSizeIndex have no suffix, so targets above
                // 200 px keep the full URL, while 150 px gets _140_140.jpg.
                if (sizeIndex < sizeSuffixes.length) {
                    ret = url.concat(sizeSuffixes[sizeIndex]);
                }
            } else {
                // Off Wi-Fi the size drops two steps and is clamped to 0..3. For example, 150 px
                // goes from index 3 to 1 (_70_70.jpg), and 400 px goes from 5 to 3 (_140_140.jpg).
                if (sizeIndex >= 2) {
                    sizeIndex -= 2;
                }
                if (sizeIndex < 0) {
                    sizeIndex = 0;
                }
                if (sizeIndex > sizeSuffixes.length - 1) {
                    sizeIndex = sizeSuffixes.length - 1;
                }
                ret = url.concat(sizeSuffixes[sizeIndex]);
            }
        }
        return ret;
    }

    private static int pickSizeIndex(int targetPx) {
        if (targetPx <= 50) {
            return 0;
        }
        if (targetPx <= 70) {
            return 1;
        }
        if (targetPx <= 100) {
            return 2;
        }
        if (targetPx <= 200) {
            return 3;
        }
        if (targetPx <= 300) {
            return 4;
        }
        return 5;
    }
}
