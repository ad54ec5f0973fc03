/*
 * Cycles a TextSwitcher through a list of texts and matching colors, advancing every 4500 ms with
 * bottom-in and top-out animations. Cycling runs only while three flags hold: the window is
 * visible, startAutoSwitch has been called (directly, by setData with non-empty texts, or on
 * attach), and the screen has not been turned off since the last unlock. Every flag change goes
 * through updateAutoSwitch, which starts or stops a Handler message loop. While isRunning stays
 * true, that loop re-posts one message per tick. A screen broadcast receiver is registered on
 * attach and unregistered on detach.
 */
package com.dratetia.libraries.clwelfare.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;

import java.util.ArrayList;
import java.util.List;

public class AutoTextSwitcher extends TextSwitcher {

    /**
     * Message code for a tick; handleMessage returns false for any other code.
     */
    private final int step = 1;

    private boolean isRunning = false;

    /**
     * Each tick shows the next text and schedules the following one 4500 ms later; once isRunning
     * is false, a pending tick is consumed without re-posting, which ends the loop.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == step) {
                if (isRunning) {
                    showNext();
                    Message m = handler.obtainMessage(step);
                    handler.sendMessageDelayed(m, 4500);
                }
                return true;
            }
            return false;
        }
    });

    private boolean isAttached = false;

    private boolean isWindowVisible = false;
    private boolean isScreenOn = true;

    /**
     * ACTION_SCREEN_OFF pauses and ACTION_USER_PRESENT (unlock) resumes, so a screen turned on but
     * still locked leaves isScreenOn false.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                AutoTextSwitcher.this.isScreenOn = false;
                updateAutoSwitch();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                AutoTextSwitcher.this.isScreenOn = true;
                updateAutoSwitch();
            }
        }
    };

    public AutoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public AutoTextSwitcher(Context context) {
        super(context);
        initAnimations();
    }

    /**
     * Parallel lists: the text at currentIndex is shown in the color at currentIndex modulo the
     * colors size.
     */
    private List<CharSequence> texts = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    private int currentIndex = 0;

    Animation inAnimation;

    Animation outAnimation;

    private void initAnimations() {
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clwelfare_in_from_bottom);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clwelfare_out_of_top_from_center);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    /**
     * Copies both lists, so later changes to the caller's lists do not affect the display; an
     * empty texts list leaves the switching state unchanged.
     */
    public void setData(List<? extends CharSequence> texts, List<? extends Integer> colors) {

        this.texts.clear();
        this.texts.addAll(texts);

        this.colors.clear();
        this.colors.addAll(colors);

        if (this.texts.size() > 0) {
            startAutoSwitch();
        }
    }

    @Override
    public void showNext() {
        // The index wraps on the texts size, e.g. with 3 texts it goes 2 to 3 to 0; text and color
        // are set on the off-screen next view before super.showNext animates it in.
        currentIndex++;
        if (texts.size() != 0) {
            currentIndex %= texts.size();
        }
        if (inAnimation != null) {
            setInAnimation(inAnimation);
        }
        if (outAnimation != null) {
            setOutAnimation(outAnimation);
        }

        if (texts.size() > 0) {
            ((TextView) getNextView()).setText(texts.get(currentIndex % texts.size()));
            ((TextView) getNextView()).setTextColor(colors.get(currentIndex % colors.size()));
        }

        super.showNext();
    }

    @Override
    public void showPrevious() {
        // Unlike showNext, this sets no text and does not wrap the index, so it only flips back to
        // the other child view.
        currentIndex--;
        if (inAnimation != null) {
            setInAnimation(inAnimation);
        }
        if (outAnimation != null) {
            setOutAnimation(outAnimation);
        }
        super.showPrevious();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Passing the handler makes onReceive run on the handler's looper, the same thread as the
        // tick loop, so the flags are read and written on one thread.
        getContext().registerReceiver(screenReceiver, filter, null, handler);
        startAutoSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing visibility first makes updateAutoSwitch compute run as false and remove pending
        // ticks.
        isWindowVisible = false;
        getContext().unregisterReceiver(screenReceiver);
        updateAutoSwitch();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isWindowVisible = (visibility == View.VISIBLE);
        updateAutoSwitch();
    }

    public void startAutoSwitch() {
        isAttached = true;
        updateAutoSwitch();
    }

    private void updateAutoSwitch() {
        // Acts only when the combined condition changes, so repeated calls with the same flags
        // neither post twice nor show twice.
        boolean run = isWindowVisible && isAttached && isScreenOn;
        if (run != isRunning) {
            if (run) {
                // Starting shows the next text at once, and the zero-delay message shows another
                // when it is handled; after that, ticks repeat every 4500 ms.
                showNext();
                Message m = handler.obtainMessage(step);
                handler.sendMessageDelayed(m, 0);
            } else {
                handler.removeMessages(step);
            }
            isRunning = run;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
