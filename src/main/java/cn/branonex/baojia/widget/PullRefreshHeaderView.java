/*
 * Header for a PtrFrameLayout pull-to-refresh container that turns an arrow with the pull
 * distance, spins it while refreshing and fades it out when done. onUIPositionChange sets the
 * angle directly during the pull, onUIRefreshBegin starts an endless spin from that angle, and
 * onUIRefreshComplete fades the arrow, then stops the spin and resets alpha and rotation for the
 * next pull.
 */
package cn.branonex.baojia.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.branonex.baojia.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PullRefreshHeaderView extends FrameLayout implements PtrUIHandler {
    private View headView;
    private ImageView arrowView;
    private ObjectAnimator rotateAnimator;

    public PullRefreshHeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        headView = LayoutInflater.from(context).inflate(R.layout.bj_widget_pull_refresh_headview, this);
        arrowView = (ImageView) headView.findViewById(R.id.clwelfare_pull_refresh_header_arrow);
        // The value given here is overwritten by setFloatValues in onUIRefreshBegin before each
        // start; each turn takes 1000 ms at a constant speed and repeats until cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 1).setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        final float r = ViewCompat.getRotation(arrowView);
        // Continues from the angle the pull left, e.g. 90 spins from 90 to 449 degrees each
        // second.
        rotateAnimator.setFloatValues(r, 359 + r);
        rotateAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "alpha", 1, 0).setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The spin is cancelled only after the fade ends, so the arrow keeps turning while
                // it fades; alpha and rotation are then reset so the next pull starts visible and
                // upright.
                rotateAnimator.cancel();
                ViewCompat.setAlpha(arrowView, 1);
                ViewCompat.setRotation(arrowView, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final float mOffsetY = indicator.getCurrentPosY();
        // One full turn per refresh distance, e.g. offset 200 and position 100 give t 0.5, so 180
        // degrees; pulling past 200 keeps turning.
        float t = mOffsetY * 1f / mOffsetToRefresh;

        float scale = t * 360f * 1f;
        ViewCompat.setRotation(arrowView, scale);
    }
}
