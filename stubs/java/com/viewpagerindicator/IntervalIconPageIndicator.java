package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's own icon page indicator (obfuscated in the guide pages), which is the
 * library's IconPageIndicator with a settable space between its icons.
 */
public class IntervalIconPageIndicator extends IconPageIndicator {

    private int interval;

    public IntervalIconPageIndicator(Context context) {
        super(context);
    }

    public IntervalIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The space in pixels left on each side of an icon.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        applyInterval();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        applyInterval();
    }

    private void applyInterval() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup icons = (ViewGroup) getChildAt(0);
        for (int i = 0; i < icons.getChildCount(); i++) {
            View icon = icons.getChildAt(i);
            icon.setPadding(interval, icon.getPaddingTop(), interval, icon.getPaddingBottom());
        }
    }
}
