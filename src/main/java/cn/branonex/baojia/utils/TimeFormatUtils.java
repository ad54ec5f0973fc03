/*
 * Formats timestamps given in seconds in three ways. One is a pattern string through a single
 * shared SimpleDateFormat. Another is a relative "ago" phrase that falls back to a short date
 * after thirty days. The last is a day label for list headers, hidden when it matches the previous
 * item's day.
 */
package cn.branonex.baojia.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Shared by every call; each call applies its own pattern before formatting, so the pattern
     * from one call does not carry into the next.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String formatTimestamp(Long seconds, String pattern) {
        if (seconds == null) {
            // Null means now. currentTimeMillis is already in milliseconds, so it skips the
            // seconds-to-milliseconds scaling below, which turns for example 1500 s into 1,500,000
            // ms.
            seconds = System.currentTimeMillis();
        } else {
            seconds = seconds * 1000;
        }

        if (pattern == null) {
            formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
        } else {
            formatter.applyPattern(pattern);
        }

        Date date = new Date(seconds);
        return formatter.format(date);
    }

    /**
     * 相对时间格式.即时"xxx秒前;xxx分钟前;xxx小时前;xxx天前;"之类的表达式.</br> 超过一个月的使用固定格式日期输出.
     * oldtime为null时返回空串.
     * @see #formatTimestamp(Long, String)
     */
    public static String formatRelativeTime(Long oldtime) {
        if (null == oldtime) {
            return "";
        }
        long output;
        long currTime = System.currentTimeMillis() / 1000;
        // oldtime is in seconds, matching currTime.
        long time = (currTime - oldtime);
        String outTarget;

        // A time in the future and a zero gap both read as one second ago.
        if (time < 0) {
            outTarget = "1秒前";
        } else if (time == 0) {
            outTarget = "1秒前";
        }
        // 1分钟(60s)以内
        else if (time < 60) {
            output = time;
            outTarget = output + "秒前";
        }
        // 60s - 1小时(60*60)
        else if (time < (60 * 60)) {
            output = time / 60;
            outTarget = output + "分钟前";
        }
        // 1小时 - 1天(60*60*24)
        else if (time < (60 * 60 * 24)) {
            output = time / 60 / 60;
            outTarget = output + "小时前";
        }
        // 1天 - 1月(60*60*24*30)
        else if (time < (60 * 60 * 24 * 30)) {
            // Examples: 7200 s gives 2小时前 and 259200 s gives 3天前; a gap of 2592000 s (30 days) or
            // more falls through to a yy-MM-dd date.
            output = time / 24 / 60 / 60;
            outTarget = output + "天前";
        } else {
            outTarget = formatTimestamp(oldtime, "yy-MM-dd");
        }
        return outTarget;
    }

    public static SpannableStringBuilder formatDayLabel(String timestamp, String preseconds) {
        final Calendar currentDate = Calendar.getInstance();
        Date date = new Date();
        // timestamp is in seconds; text that does not parse counts as 0.
        date.setTime(StringUtils.parseLong(timestamp) * 1000);
        currentDate.setTime(date);
        // preseconds is the neighbouring item's time; when it is null a label is always shown.
        if (preseconds != null) {
            Calendar previousDate = Calendar.getInstance();
            date.setTime(StringUtils.parseLong(preseconds) * 1000);
            previousDate.setTime(date);
            if (DateUtils.isSameDay(currentDate, previousDate)) { // 同一天的话，不显示
                return null;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final Calendar today = Calendar.getInstance();
        if (DateUtils.isSameDay(currentDate, today)) {
            builder.append("今天");
            return builder;
        }
        // Steps the comparison date back one day to test for yesterday.
        today.add(Calendar.DATE, -1);
        if (DateUtils.isSameDay(currentDate, today)) {
            builder.append("昨天");
            return builder;
        }
        // Calendar months are zero-based, and DateUtils.getMonthLabel receives that value
        // unchanged.
        int month = currentDate.get(Calendar.MONTH);
        String day = String.format(Locale.getDefault(), "%02d", currentDate.get(Calendar.DAY_OF_MONTH));
        String nextLine = DateUtils.getMonthLabel(month);

        builder.append(day);
        builder.append("\n");
        builder.append(nextLine);

        // Applies 13 dip from the end of the day number to the end of the text, covering the
        // newline and the month label; the day keeps the default size.
        builder.setSpan(new AbsoluteSizeSpan(13, true), day.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

}
