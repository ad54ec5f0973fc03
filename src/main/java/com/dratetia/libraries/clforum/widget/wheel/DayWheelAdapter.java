/*
 * Lists the days of the chosen year and month that fall between the calendar's day and gap days
 * later, both ends included. Every setter stores its value and calls fill, which rebuilds the
 * list. The wheel reads the list through getItemsCount and getItemText, while getDay and
 * getDayIndex map between indexes and days.
 */
package com.dratetia.libraries.clforum.widget.wheel;

import android.content.Context;

import com.dratetia.libraries.clui.wheel.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of one month (setYear, setMonth; 0-based) that fall in a date range: from the
 * calendar's day through gap days after it, as "d日".
 */
public class DayWheelAdapter implements WheelViewAdapter {

    private Calendar calendar;
    /**
     * Starts at 0 until setGap is called, so the range is at first only the calendar's own day.
     */
    private int gap;
    private int year;
    private int month;
    /** The days of the month in the range, made again when the month or the range changes. */
    private final List<Integer> days = new ArrayList<>();

    public DayWheelAdapter(Context context, Calendar calendar) {
        setCalendar(calendar);
    }

    /** The range starts at this calendar's day, whose month is shown until another is set. */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        fill();
    }

    public void setGap(int gap) {
        this.gap = gap;
        fill();
    }

    public void setYear(int year) {
        this.year = year;
        fill();
    }

    public void setMonth(int month) {
        this.month = month;
        fill();
    }

    private void fill() {
        days.clear();
        // Cloning leaves the caller's calendar unchanged, and zeroing the time makes the bounds
        // compare whole days.
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, gap);
        Calendar day = (Calendar) start.clone();
        // day comes from start, so its time is zero, and a day equal to end still counts. For
        // example, a calendar on May 28 with gap 7 and month 5 (June) gives days 1 to 4.
        day.set(year, month, 1);
        while (day.get(Calendar.MONTH) == month) {
            if (!day.before(start) && !day.after(end)) {
                days.add(day.get(Calendar.DAY_OF_MONTH));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public int getDay(int index) {
        // Throws for an index outside the list, including any index when the month has no day in
        // range.
        return days.get(index);
    }

    /** The index of a day of the month, 0 when it isn't in the range. */
    public int getDayIndex(int day) {
        // indexOf's -1 for a missing day becomes 0, the first entry.
        return Math.max(0, days.indexOf(day));
    }

    @Override
    public int getItemsCount() {
        return days.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return getDay(index) + "日";
    }
}
