/*
 * Small helpers that turn null or unparsable text into safe defaults instead of throwing.
 */
package cn.branonex.chelunheadline.utils;

import java.util.regex.Pattern;

public class NumberUtils {

    private static final Pattern ILLEGAL_CHAR_PATTERN = Pattern.compile("[#%&+=?\\s]");

    /**
     * Rounds up to whole thousands: "1500" gives 1.5 then 2, "1000" gives 1, and null or
     * unparsable text gives 0.
     */
    public static int toThousands(String originalValue) {
        int parsedValue = parseIntSafe(originalValue);
        float floatValue = parsedValue * 1.0f / 1000;
        return (int) Math.ceil(floatValue);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static int parseIntSafe(String text) {

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
