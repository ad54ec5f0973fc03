/*
 * Small date helpers for the time labels: a same-day test, month labels and formatting of
 * timestamps given in seconds.
 */
package cn.branonex.baojia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the module's time labels.
 */
public class DateUtils {

    public static boolean isSameDay(Calendar a, Calendar b) {
        // Comparing the year along with the day of year tells apart the same date in different
        // years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The label of a Calendar month (0 is January): "1月" to "12月".
     */
    public static String getMonthLabel(int month) {
        // For example, Calendar.MARCH, which is 2, gives "3月".
        return (month + 1) + "月";
    }

    /**
     * A time in seconds in the given pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long seconds, String pattern) {
        // The time comes in seconds while Date takes milliseconds, and multiplying as a long
        // doesn't overflow.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
