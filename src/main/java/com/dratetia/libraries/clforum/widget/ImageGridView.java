/*
 * A GridView that measures to the full height of its content and lets touches that start on empty
 * space pass to the parent.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class ImageGridView extends GridView {
    private static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private OnImageClickListener listener;

    public ImageGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode sits in the top two bits of a MeasureSpec, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits; with AT_MOST the grid lays out every row instead of a scrollable
        // window.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnNoItemClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // pointToPosition returns -1 when the point hits no item; declining that ACTION_DOWN means
        // this view gets no more of the gesture, and the parent can handle it.
        if ((pointToPosition((int) event.getX(), (int) event.getY()) == -1)
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnImageClickListener {
    }
}
