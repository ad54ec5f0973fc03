/*
 * Inflates layouts without a parent and enlarges a view's tap area.
 */
package com.dratetia.support.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {

    public static View inflate(Context context, int layoutId) {
        // With a null parent, the layout root's own layout parameters are dropped; the caller
        // supplies new ones when attaching the view.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Widens the touch area of the view by the given pixels, through a TouchDelegate on its parent.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom,
                                       final int left, final int right) {
        // The parent is cast to View. A view that is not yet attached returns early, and nothing
        // is widened.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posting waits for the parent's pending layout pass, so getHitRect reads the laid-out
        // position rather than zeros.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                // A parent holds only one TouchDelegate, so calling this for a second child of the
                // same parent replaces the first child's enlargement.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
