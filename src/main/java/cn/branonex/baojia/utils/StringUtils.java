/*
 * String helpers for null-safe text, parsing that falls back to zero, and formatting to at most
 * two decimals.
 */
package cn.branonex.baojia.utils;

import java.text.DecimalFormat;

public class StringUtils {
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Text that is not a long, including null, yields 0.
     */
    public static Long parseLong(String text) {
        long ret = 0;
        try {
            ret = Long.parseLong(text);
        } catch (NumberFormatException ex) {
            // nothing
        }
        return ret;
    }

    public static double parseDouble(String text) {
        double ret = 0;
        try {
            ret = Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            // nothing
        }
        return ret;
    }
    
    public static String formatDouble(double number){
        if(number == 0){
            return "0";
        }
        // Up to two fraction digits and no forced integer digit, so 3.456 gives "3.46" and 0.25
        // gives ".25".
        DecimalFormat df = new DecimalFormat(".##");
        return df.format(number);
    }
}
