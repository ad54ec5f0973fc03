/*
 * A LinearLayout that passes each size change on to one optional listener, so a screen can react
 * when its height grows or shrinks, for instance as a soft keyboard opens or closes.
 * setSoftListener replaces the listener and clearSoftListener drops it, leaving size changes
 * handled only by the base class.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dratetia.support.utils.display.DensityUtils;

public class ResizeLinearLayout extends LinearLayout {
    public static final int MIN_HEIGHT_PX = DensityUtils.dip2px(100.0F);
    public SoftInputListener softListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (softListener != null){
            // Runs after the base class has handled the change, with sizes in pixels; the old
            // values are 0 when the view was just added.
            softListener.onSoftSizeChanged(w,h,oldw,oldh);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setSoftListener(SoftInputListener listener) {
        softListener = listener;
    }

    public void clearSoftListener() {
        softListener = null;
    }

    public interface SoftInputListener {
        void onSoftSizeChanged(int w, int h, int oldw, int oldh);
    }
}
