/*
 * Lists each month, as year and 0-based month, from the calendar's month through the month of the
 * day gap days later. fill rebuilds the list whenever the calendar or the gap is set, and the
 * getters read it by index.
 */
package com.dratetia.libraries.clforum.widget.wheel;

import android.content.Context;

import com.dratetia.libraries.clui.wheel.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The months of a date range: from the calendar's day through gap days after it, as "M月"; months
 * are 0-based, as Calendar's.
 */
public class MonthWheelAdapter implements WheelViewAdapter {

    private Calendar calendar;
    private int gap;
    /** Each month of the range as {year, month}, made again when the range changes. */
    private final List<int[]> months = new ArrayList<>();

    public MonthWheelAdapter(Context context, Calendar calendar) {
        setCalendar(calendar);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        fill();
    }

    public void setGap(int gap) {
        this.gap = gap;
        fill();
    }

    private void fill() {
        months.clear();
        Calendar day = (Calendar) calendar.clone();
        Calendar end = (Calendar) calendar.clone();
        end.add(Calendar.DAY_OF_MONTH, gap);
        // day starts at the 1st of the calendar's month while end keeps the calendar's time, so
        // the starting month is included whenever gap is 0 or more.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // For example, December 20 with gap 30 ends on January 19, giving {year, 11} and then
        // {year + 1, 0}; add(MONTH) carries the year over.
        while (!day.after(end)) {
            months.add(new int[]{day.get(Calendar.YEAR), day.get(Calendar.MONTH)});
            day.add(Calendar.MONTH, 1);
        }
    }

    public int getYear(int index) {
        return months.get(index)[0];
    }

    public int getMonth(int index) {
        return months.get(index)[1];
    }

    /** The index of a month in the range, 0 when it isn't in it. */
    public int getMonthIndex(int month) {
        for (int i = 0; i < months.size(); i++) {
            // Compares the month alone and returns the first entry with it, without looking at the
            // year.
            if (months.get(i)[1] == month) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        return months.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // Shows months 1-based, so month 0 appears as 1月.
        return (getMonth(index) + 1) + "月";
    }
}
