/*
 * Classifies a touch gesture as a swipe in one of four directions and reports it through onSwipe.
 * handleTouch records the down point, reports once at the first move whose distance exceeds the
 * system touch slop, and on release reports NOT_DETECTED if no swipe was seen. It always returns
 * false, so the events still reach other handlers.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class SwipeDetector {

    public enum SwipeDirection {
        NOT_DETECTED,
        UP,
        DOWN,
        LEFT,
        RIGHT;

        public static SwipeDirection fromAngle(double angle) {
            // Lower bounds are inclusive and upper ones exclusive; everything from 135 up to 225
            // falls to LEFT.
            if (inRange(angle, 45, 135)) {
                return UP;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return RIGHT;
            } else if (inRange(angle, 225, 315)) {
                return DOWN;
            } else {
                return LEFT;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init)
                    && (angle < end);
        }
    }

    private float downX, downY;
    private int touchSlop;
    private boolean swiping;

    public SwipeDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    onSwipe(SwipeDirection.NOT_DETECTED);
                }
                downX = downY = 0.0f;
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a swipe is reported, further moves are skipped until release.
                if (swiping) return false;

                float swipeDistance = getSwipeDistance(event);
                if(swipeDistance > touchSlop){
                    swiping = true;
                    float newX = event.getX();
                    float newY = event.getY();
                    onSwipe(getDirection(downX, downY, newX, newY));
                }
        }

        return false;
    }

    public SwipeDirection getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return SwipeDirection.fromAngle(angle);
    }

    /**
     * returns the angle in degrees, 0 pointing right and increasing counter-clockwise (up is 90)
     */
    public double getAngle(float x1, float y1, float x2, float y2) {

        // Screen y grows downward, hence y1 - y2; adding pi and then 180 degrees before the modulo
        // turns atan2's range into 0 to 360: a move of +10 x gives 0, RIGHT, and a move of -10 y
        // gives 90, UP.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    private float getSwipeDistance(MotionEvent event) {
        float distance = 0.0f;

        // Straight-line distance of the first pointer from the down point: offsets 3 and 4 give 5.
        final float x = event.getX(0) - downX;
        final float y = event.getY(0) - downY;
        distance += Math.sqrt((x * x) + (y * y));

        return distance;
    }

    public abstract void onSwipe(SwipeDirection direction);

}
