/*
 * Builds and reads size suffixes on image URLs. One method appends a fixed suffix chosen by
 * position, one picks the smallest suffix bucket that covers a requested size, and one pulls the
 * first "width_height." pair back out of a URL into an ImageSize.
 */
package cn.branonex.baojia.utils;

import android.text.TextUtils;

import cn.branonex.baojia.model.ImageSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {

    /**
     * Indexed from 1 by appendSuffixByIndex, which can reach only the first seven entries.
     */
    public static String[] imageSuffixes = new String[] {
        "_320_960_x.jpg", "_640_640.jpg", "_320_320.jpg", "_200_200.jpg", "_100_100.jpg", "_50_50.jpg",
        "_960_960_xy.jpg", "_960_3000_xy.jpg"
    };

    /**
     * Captures digits, an underscore, digits and the dot after them, e.g. "640_640." from
     * "x_640_640.jpg"; "_320_960_x.jpg" does not match because no dot follows the second number.
     */
    private static final Pattern sizePattern = Pattern.compile("(\\d+_\\d+\\.)");

    /**
     * Index 3 appends "_320_320.jpg"; index 0, index 8 or above, or an empty or null url returns
     * url unchanged.
     */
    public static String appendSuffixByIndex(int index, String url) {
        if (!TextUtils.isEmpty(url)) {
            switch (index) {
                case 1:
                    url += imageSuffixes[index - 1];
                    break;
                case 2:
                    url += imageSuffixes[index - 1];
                    break;
                case 3:
                    url += imageSuffixes[index - 1];
                    break;
                case 4:
                    url += imageSuffixes[index - 1];
                    break;
                case 5:
                    url += imageSuffixes[index - 1];
                    break;
                case 6:
                    url += imageSuffixes[index - 1];
                    break;
                case 7:
                    url += imageSuffixes[index - 1];
                    break;
                default:
                    break;
            }
        }
        return url;
    }

    /**
     * size must be non-null. With type 0 the first square bucket covering both sides wins, so
     * 90×60 gets "_100_100.jpg"; anything wider or taller than 640 gets no suffix.
     */
    public static String appendSuffixByDimensions(ImageSize size, String url, int type) {
        if (type == 0) {
            if(size.width <= 50 && size.height <= 50) {
                url = url.concat("_50_50.jpg");
            } else if (size.width <= 70 && size.height <= 70) {
                url = url.concat("_70_70.jpg");
            } else if (size.width <= 80 && size.height <= 80) {
                url = url.concat("_80_80.jpg");
            } else if (size.width <= 100 && size.height <= 100) {
                url = url.concat("_100_100.jpg");
            } else if (size.width <= 140 && size.height <= 140) {
                url = url.concat("_140_140.jpg");
            } else if (size.width <= 160 && size.height <= 160) {
                url = url.concat("_160_160.jpg");
            } else if (size.width <= 320 && size.height <= 320) {
                url = url.concat("_320_320.jpg");
            } else if (size.width <= 640 && size.height <= 640) {
                url = url.concat("_640_640.jpg");
            }
        } else {
            if (size.width <= 180 && size.height <= 180) {
                url = url.concat("_180_180_wh.jpg");
            } else if (size.width <= 225 && size.height <= 360) {
                url = url.concat("_360_360_wh.jpg");
            } else if (size.width <= 225 && size.height <= 900) {
                url = url.concat("_225_900_wh.jpg");
            } else if (size.width <= 360 && size.height <= 360) {
                url = url.concat("_360_360_wh.jpg");
            } else if (size.width <= 450 && size.height <= 1800) {
                url = url.concat("_450_1800_wh.jpg");
            }
        }

        return url;
    }

    public static ImageSize parseSizeFromUrl(String url) {
        ImageSize size = new ImageSize();
        if (!TextUtils.isEmpty(url)) {
            Matcher m = sizePattern.matcher(url);
            if (m.find()) {
                String s = m.group();
                String[] split = s.split("_");
                try {
                    size.width = Integer.valueOf(split[0]);
                    // The height part keeps its trailing dot, such as "640.", which Float accepts
                    // as 640.0; if either parse fails, the fields keep whatever ImageSize set them
                    // to.
                    size.height = new Float(split[1]).intValue();
                } catch (Exception ex) {
                    // nothing
                }
            }
        }
        return size;
    }
}
