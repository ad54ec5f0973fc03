/*
 * Lets a caller switch on interception so this layout takes every touch event away from its
 * children; when switched off, it behaves like a plain LinearLayout.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 返回LinearLayout是否要拦截事件
 */

public class InterceptLinearLayout extends LinearLayout {


    private boolean interceptEnable;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptEnable(boolean interceptEnable) {
        this.interceptEnable = interceptEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true whenever the flag is set, which routes the gesture to this view's own
        // onTouchEvent and cancels any child that was receiving it.
        return interceptEnable ? interceptEnable : super.onInterceptTouchEvent(ev);

    }

}
