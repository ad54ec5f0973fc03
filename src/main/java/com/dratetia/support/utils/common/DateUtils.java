/*
 * Parses with a new SimpleDateFormat per call, in the default locale. Any failure, including null
 * text or a bad pattern, yields 0, which cannot be told apart from the epoch instant.
 */
package com.dratetia.support.utils.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * @return the time in milliseconds of the text read with the pattern, 0 when it cannot be read.
     */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
