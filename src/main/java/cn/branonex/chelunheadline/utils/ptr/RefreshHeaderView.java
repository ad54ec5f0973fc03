/*
 * Refresh header that turns an arrow in step with the pull and spins it while a refresh runs.
 * onUIPositionChange() sets the rotation from the pull distance. onUIRefreshBegin() starts an
 * endless spin from that angle and stops voice playback. onUIRefreshComplete() fades the arrow
 * out, then cancels the spin and restores alpha and rotation. The spin animator is shared between
 * these callbacks, so the completion step must follow a begin.
 */
package cn.branonex.chelunheadline.utils.ptr;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.utils.voice.VoicePlayManager;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Header for DratetiaPtrRefresh: the arrow turns with the pull distance, spins while refreshing,
 * then fades out and is reset.
 */
public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {
    /**
     * One animator reused across refreshes; its value range is reset on each start.
     */
    private ObjectAnimator rotateAnimator;
    private View container;
    private ImageView arrow;

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout to it and returns this view, so
        // container is the header itself.
        container = LayoutInflater.from(context).inflate(R.layout.widget_list_pull_refresh_headview, this);
        arrow = (ImageView) container.findViewById(R.id.xlistview_header_arrow);

        // Placeholder end value; onUIRefreshBegin() replaces the range before each start.
        rotateAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 1).setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // Spins until onUIRefreshComplete()'s fade ends and cancels it.
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Any voice clip that is playing is stopped when a refresh starts.
        VoicePlayManager.getInstance(getContext()).stop();

        // Starting from the angle the pull left, e.g. 90, makes the spin run 90 to 449 with no
        // jump.
        float fromDegree = ViewCompat.getRotation(arrow);
        rotateAnimator.setFloatValues(fromDegree, fromDegree + 359);
        rotateAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(arrow, "alpha", 1, 0).setDuration(600);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cancelling only after the fade ends keeps the arrow spinning while it
                // disappears.
                rotateAnimator.cancel();

                // Restoring alpha and rotation leaves the arrow visible and upright for the next
                // pull.
                ViewCompat.setAlpha(arrow, 1);
                ViewCompat.setRotation(arrow, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnimator.start();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = ptrFrameLayout.getOffsetToRefresh();
        // Pull progress as a fraction of the refresh distance, e.g. position 50 with offset 100
        // gives 0.5.
        final float scale = ptrIndicator.getCurrentPosY() * 1f / mOffsetToRefresh;

        // A full turn per refresh distance, so 0.5 gives 180 degrees and a pull past the threshold
        // keeps turning.
        ViewCompat.setRotation(arrow, 360 * scale * 1);
    }
}
