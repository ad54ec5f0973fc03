/*
 * Measures and trims text by display width, counting ASCII letters, digits and underscore as half
 * a unit and every other character as one.
 */
package cn.branonex.baojia.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLengthUtils {

    private static final Pattern alphanumericPattern = Pattern.compile("[A-Za-z0-9_]{1}");
    private static final Pattern specialCharPattern = Pattern.compile("[#%&+=?\\s]");

    public static float getTextWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0f;
        }
        Matcher m = alphanumericPattern.matcher(text);
        int count = 0;
        while (m.find()) {
            count++;
        }

        // Example: "ab中" has length 3 and two half-width matches, so its width is 3 - 2/2 = 2.0.
        return text.length() * 1f - count / 2f;
    }

    public static String truncateToWidth(String text, int maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        float accu = 0.0f;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            Matcher m = alphanumericPattern.matcher(String.valueOf(c));
            if (m.find()) {
                accu += 0.5;
            } else {
                accu += 1;
            }
            // The character that would push the width past maxWidth is dropped along with
            // everything after it: "ab中文" with maxWidth 2 keeps "ab中" at width 2.0.
            if (accu > maxWidth) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
