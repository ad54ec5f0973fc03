/*
 * Restricts a TimePickerDialog to an inclusive window set by setMinTime and setMaxTime, and undoes
 * each wheel change that leaves the window by jumping back to the last accepted time.
 */
package com.dratetia.support.clwebview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

class LimitedTimePickerDialog extends TimePickerDialog {

    /**
     * -1 and 25 lie outside 0..23, so when no bounds are set every hour passes both checks.
     */
    private int minHour = -1, minMinute = -1;
    private int maxHour = 25, maxMinute = 25;

    private int currentHour = 0, currentMinute = 0;

    private Context context;

    public LimitedTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                   boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.context = context;
    }

    public void setMinTime(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    public void setMaxTime(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    /**
     * Example with a minimum of 9:30: 9:45 is stored, but 9:15 fails because 15 < 30, so
     * updateTime restores the previously stored hour and minute.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        boolean validTime = true;
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
            validTime = false;
        }

        if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute)) {
            validTime = false;
        }

        if (validTime) {
            currentHour = hourOfDay;
            currentMinute = minute;
        }

        updateTime(currentHour, currentMinute);
    }
}
