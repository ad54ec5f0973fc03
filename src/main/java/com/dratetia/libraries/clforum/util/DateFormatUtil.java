/*
 * Formats a numeric timestamp string as date and time followed by the weekday name in parentheses;
 * weekdayName maps Calendar day-of-week numbers 1 to 7 to those names.
 */
package com.dratetia.libraries.clforum.util;

import java.util.Calendar;

public class DateFormatUtil {

    public static String formatTimestamp(String s) {
        try {
            long timestamp = Long.parseLong(s);
            Calendar c = Calendar.getInstance();
            // The value is taken as seconds here, so it is multiplied by 1000 before the Calendar
            // reads the weekday.
            c.setTimeInMillis(timestamp * 1000);
            String wd = weekdayName(c.get(Calendar.DAY_OF_WEEK));
            String ymd = cn.branonex.baojia.utils.DateUtils.formatTime(timestamp, "yyyy-MM-dd HH:mm");
            return String.format(ymd + " (%s)", wd);
        } catch (Exception e) {
            // Any failure, such as a non-numeric string, yields an empty string rather than an
            // exception.
            return "";
        }
    }

    public static String weekdayName(int i) {
        switch (i) {
            case 1: return "星期日";
            case 2: return "星期一";
            case 3: return "星期二";
            case 4: return "星期三";
            case 5: return "星期四";
            case 6: return "星期五";
            case 7: return "星期六";
        }
        // Values outside 1 to 7 fall through to null.
        return null;
    }

}
