/*
 * Extends the support ViewPager with a scroll-state flag and with touch handlers that absorb
 * IllegalArgumentException. The constructor registers a listener that copies each scroll-state
 * change into scrollState, and isIdle reads it back. Both touch overrides hand the event to the
 * base pager and return false if it throws.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The atlas's photo pager: it tells whether it is at rest (no swipe under way), and a zoom
 * gesture's extra fingers do not break its own touch handling.
 */
public class MultiTouchViewPager extends ViewPager {

    /**
     * Starts idle, so isIdle is true before any swipe; after that the listener keeps it in step.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public MultiTouchViewPager(Context context) {
        this(context, null);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public boolean isIdle() {
        return scrollState == SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the base pager throws during a multi-finger gesture, the event counts as not
        // intercepted, so it still reaches the child view.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException pointerOutOfRange) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException pointerOutOfRange) {
            return false;
        }
    }
}
