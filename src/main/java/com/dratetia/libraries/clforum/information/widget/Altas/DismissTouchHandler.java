/*
 * Lets the user drag a target view vertically, then either snaps it back or slides it off screen.
 * Installed as the touch listener of a view v, it starts dragging only when the down event lands
 * inside target's hit rectangle, moves target by the vertical distance from the down point, and on
 * release or cancel calls settle. Every offset, including each frame of the settle animation, goes
 * to the DismissListener with the threshold, and AtlasCallback fires after a slide-off finishes.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class DismissTouchHandler implements View.OnTouchListener {
    private final View target;
    private float startY;
    private boolean dragging = false;
    private int dismissThreshold;
    private AtlasCallback dismissListener;
    private DismissListener dragListener;

    public DismissTouchHandler(View target, AtlasCallback dismissListener, DismissListener dragListener) {
        this.target = target;
        this.dismissListener = dismissListener;
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A quarter of v's height, recomputed on every event: an 800 px view gives 200.
        dismissThreshold = v.getHeight() / 4;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect hr = new Rect();
                target.getHitRect(hr);
                if (hr.contains((int) event.getX(), (int) event.getY())) {
                    dragging = true;
                }
                startY = event.getY();
                // Returning true for the down event keeps the rest of the gesture coming to this
                // listener, even when dragging did not start.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dy = event.getY() - startY;
                    target.setTranslationY(dy);
                    notifyDrag(dy, dismissThreshold);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    settle(v.getHeight());
                }
                return true;
        }
        return false;
    }

    private void settle(int height) {
        float viewY = this.target.getTranslationY();
        float settleY;
        // Past the threshold the target slides off in the drag direction, otherwise back to 0:
        // with height 800 and threshold 200, a release at -250 animates to -800 and dismisses,
        // while one at 150 returns to 0.
        if (viewY < -dismissThreshold) {
            settleY = -height;
        } else if (viewY > dismissThreshold) {
            settleY = height;
        } else {
            settleY = 0;
        }
        final boolean dismiss = settleY != 0;
        ObjectAnimator s = ObjectAnimator.ofFloat(this.target, "translationY", viewY, settleY);
        s.setDuration(200);
        s.setInterpolator(new AccelerateInterpolator());
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (dismiss) {
                    notifyDismiss();
                }
            }
        });
        s.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentY = (float) animation.getAnimatedValue();
                // Reports each animated offset so a listener can track the target until it
                // settles.
                notifyDrag(currentY, dismissThreshold);
            }
        });
        s.start();
    }

    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onSwipeDismiss();
        }
    }

    private void notifyDrag(float dy, int threshold) {
        if (dragListener != null) {
            dragListener.onDrag(dy, threshold);
        }
    }

    public interface DismissListener {
        void onDrag(float dy, int threshold);
    }
}
