/*
 * A bottom dialog for picking a date on two wheels, month (with year) and day. Their item lists
 * come from MonthWheelAdapter and DayWheelAdapter, built from a base calendar and a time gap. The
 * constructor turns optional start, end and selected instants into calendars, and mode decides
 * which one seeds the wheels. Wheel changes update the selectedYear/Month/Day fields, which
 * getSelectedTime turns into a Calendar. The confirm button reports that time in milliseconds to
 * OnTimeSelectedListener. updateTimeText formats start, end and the span between them into views
 * that initViews hides.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clui.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择时间对话框
 */

public class SelectTimeDialog extends Dialog implements View.OnClickListener {

    private TextView leftView;
    private TextView middleView;
    private TextView rightView;

    private WheelView monthWheel;
    private WheelView dayWheel;

    private Calendar calendar;

    private com.dratetia.libraries.clforum.widget.wheel.DayWheelAdapter dayAdapter;
    private com.dratetia.libraries.clforum.widget.wheel.MonthWheelAdapter monthAdapter;

    private OnTimeSelectedListener listener;

    /**
     * %2d pads to width two with spaces, so 5 March 09:07 shows as " 3月 5日  9时 7分".
     */
    String timeFormat = "%2d月%2d日 %2d时%2d分";

    private View timeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView timeCountView;

    /**
     * Stay null unless the matching constructor argument is positive; the mode branches in
     * initViews check them before use.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;

    /**
     * Single-time form: no start or end, mode 0, so initViews falls through to seeding the wheels
     * from the selected time itself.
     */
    public SelectTimeDialog(Context context, long selectedMillis) {
        this(context, 0, 0, selectedMillis, 0);
    }

    public SelectTimeDialog(Context context, long startMillis, long endMillis, long selectedMillis, int mode) {
        super(context, R.style.clforum_dialogTipsTheme);

        if (startMillis > 0) {
            startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startMillis);
        }

        if (endMillis > 0) {
            endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endMillis);
        }

        // A zero or negative selected time means "now"; calendar is the base that every later
        // clone and getSelectedTime start from.
        if (selectedMillis <= 0) {
            calendar = Calendar.getInstance(Locale.CHINA);
        } else {
            calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(selectedMillis);
        }

        // Set before initViews, which reads mode to pick the wheel setup; the field initializer of
        // 0 has already run by this point.
        this.mode = mode;

        initViews();
    }

    private void initViews() {

        setContentView(R.layout.clforum_widget_dialog_action_select_time);

        leftView = (TextView) findViewById(R.id.left_view);
        middleView = (TextView) findViewById(R.id.middle_view);
        rightView = (TextView) findViewById(R.id.right_view);

        monthWheel = findViewById(R.id.moth);
        dayWheel = findViewById(R.id.day);

        timeLayout = findViewById(R.id.show_time_layout);

        startTimeView = findViewById(R.id.start_time_tv);
        endTimeView = findViewById(R.id.end_time_tv);
        timeCountView = findViewById(R.id.time_count_tv);

        // Each adapter gets its own clone, so moving through its items does not change calendar or
        // the other adapter.
        monthAdapter = new com.dratetia.libraries.clforum.widget.wheel.MonthWheelAdapter(getContext(), (Calendar) calendar.clone());
        dayAdapter = new com.dratetia.libraries.clforum.widget.wheel.DayWheelAdapter(getContext(), (Calendar) calendar.clone());
        // 设置数据适配器
        monthWheel.setViewAdapter(monthAdapter);
        dayWheel.setViewAdapter(dayAdapter);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        // A new month changes the set of valid days, so the day adapter is re-pointed at the new
        // year and month. The wheel is then redrawn, returned to its first item, and selectedDay
        // is taken from that item.
        monthWheel.addChangingListener(new com.dratetia.libraries.clui.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(com.dratetia.libraries.clui.wheel.AbstractWheel wheel, int oldValue, int newValue) {
                if (wheel instanceof WheelView) {
                    WheelView wv = (WheelView) wheel;
                    selectedYear = monthAdapter.getYear(wv.getCurrentItem());
                    selectedMonth = monthAdapter.getMonth(wv.getCurrentItem());
                    dayAdapter.setYear(selectedYear);
                    dayAdapter.setMonth(selectedMonth);
                    // The day wheel wraps around only with more than five entries, so a short list
                    // stops at its ends.
                    if (dayAdapter.getItemsCount() > 5) {
                        dayWheel.setCyclic(true);
                    } else {
                        dayWheel.setCyclic(false);
                    }
                    dayWheel.invalidateWheel(true);
                    dayWheel.setCurrentItem(0);
                    selectedDay = (dayAdapter.getDay(0));
                    updateTimeText();
                }
            }
        });
        dayWheel.addChangingListener(new com.dratetia.libraries.clui.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(com.dratetia.libraries.clui.wheel.AbstractWheel wheel, int oldValue, int newValue) {
                if (wheel instanceof WheelView) {
                    WheelView wv = (WheelView) wheel;
                    selectedDay = (dayAdapter.getDay(wv.getCurrentItem()));
                    updateTimeText();
                }
            }
        });

        // Mode 0 with a start uses calendar as the base and shows the start time selected, with a
        // gap of 60. Mode 1 with an end uses the start as the base and selects the end, with a gap
        // of 30. Otherwise calendar serves as both base and selection.
        if (mode == 0 && startCalendar != null) {
            setupWheels((Calendar) calendar.clone(), (Calendar) startCalendar.clone(), 60);
        } else if (mode == 1 && endCalendar != null) {
            setupWheels((Calendar) startCalendar.clone(), endCalendar, 30);
        } else {
            setupWheels((Calendar) calendar.clone(), calendar, 60);
        }

        timeLayout.setVisibility(View.GONE);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Declared below the constructor, but its initializer still runs before the constructor body,
     * so the value assigned there is kept.
     */
    private int mode = 0;// 0:开始时间 1:结束时间

    @Override
    public void onClick(View v) {
        // Going back from end selection to start selection rebuilds the wheels around calendar
        // with the start time selected and hides the time summary.
        if (v == leftView) {
            if (mode == 1) {
                mode = 0;
                setupWheels((Calendar) calendar.clone(), startCalendar, 60);

                timeLayout.setVisibility(View.GONE);
            }
        } else if (v == rightView) {    // ok
            // The chosen time becomes the new start. A zero instant only raises a toast; the
            // dialog stays open either way, so closing it is left to the listener's owner.
            startCalendar = getSelectedTime();
            if (startCalendar != null) {
                long millis = startCalendar.getTimeInMillis();
                if (millis == 0) {
                    ToastUtils.showToastNearTop(getContext(), "活动时间无效,请重新设置");
                } else {
                    if (listener != null) {
                        listener.onTimeSelected(millis);
                    }

                }
            }
        }
    }


    private void updateTimeText() {
        if (startCalendar != null) {
            startTimeView.setText(String.format(timeFormat, startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH),
                    startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE)));
        }

        // In end mode the end is read live from the wheels, so the summary follows each wheel
        // change.
        if (mode == 1)
            endCalendar = getSelectedTime();

        if (endCalendar != null) {
            endTimeView.setText(String.format(timeFormat, endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH),
                    endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE)));
        }

        if (endCalendar != null && startCalendar != null) {
            long end = endCalendar.getTimeInMillis();
            long start = startCalendar.getTimeInMillis();
            // Spans of one minute or less show "0分". Longer spans are split into days, hours and
            // minutes, and zero parts are left out. For example, 90,061,000 ms gives 1 day,
            // 3,661,000 ms left, then 1 hour and 61,000 ms, then 1 minute, so the text is
            // "1天1小时1分"; the leftover second is dropped.
            if ((end - start) > 60 * 1000) {
                StringBuffer sb = new StringBuffer();
                long timeCount = end - start;
                long days = timeCount / (24 * 60 * 60 * 1000);
                if (days > 0) {
                    sb.append(days + "天");
                }
                long hours = (timeCount % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                if (hours > 0) {
                    sb.append(hours + "小时");
                }
                long minutes = ((timeCount % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
                if (minutes > 0) {
                    sb.append(minutes + "分");
                }
                timeCountView.setText(sb.toString());
            } else {
                timeCountView.setText("0分");
            }
        } else {
            timeCountView.setText("0分");
        }
    }


    /**
     * 设置滚轮
     *
     * @param acalendar   时间在此设置
     * @param cacl        滚轮初始选中的时间，为空时使用acalendar
     * @param gap         时间间隔
     */
    private void setupWheels(Calendar acalendar, Calendar cacl, int gap) {
        // Both adapters share acalendar as their base, with the same gap. The selected fields are
        // seeded from cacl before the wheels are redrawn, so the index lookups below find the
        // chosen month and day. A null acalendar leaves everything as it was.
        if (acalendar != null) {
            // The back button is hidden on each setup, and the title and confirm text are reset.
            leftView.setVisibility(View.GONE);
            middleView.setText("选择时间");
            rightView.setText("确定");
            if (cacl == null) {
                cacl = acalendar;
            }
            selectedYear = cacl.get(Calendar.YEAR);
            selectedMonth = cacl.get(Calendar.MONTH);
            selectedDay = cacl.get(Calendar.DAY_OF_MONTH);
            selectedHour = cacl.get(Calendar.HOUR_OF_DAY);
            selectedMinute = cacl.get(Calendar.MINUTE);

            monthAdapter.setCalendar(acalendar);
            monthAdapter.setGap(gap);// 设置时间间隔

            dayAdapter.setGap(gap);// 设置时间间隔

            dayAdapter.setCalendar(acalendar);

            dayAdapter.setMonth(selectedMonth);

            if (dayAdapter.getItemsCount() > 5) {
                dayWheel.setCyclic(true);
            } else {
                dayWheel.setCyclic(false);
            }

            monthWheel.invalidateWheel(true);
            dayWheel.invalidateWheel(true);

            int monthIndex = monthAdapter.getMonthIndex(selectedMonth);
            int dayIndex = dayAdapter.getDayIndex(selectedDay);

            monthWheel.setCurrentItem(monthIndex);
            dayWheel.setCurrentItem(dayIndex);
        }
    }

    /**
     * The result has the chosen year, month and day on a clone of calendar, with hour, minute and
     * millisecond zeroed. Other fields, such as seconds, keep calendar's values, and calendar
     * itself is unchanged.
     */
    public Calendar getSelectedTime() {
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(long timeMillis);
    }
}
