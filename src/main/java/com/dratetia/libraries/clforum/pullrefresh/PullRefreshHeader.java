/*
 * Pull-to-refresh header that rotates an arrow with the pull distance, spins it while refreshing,
 * fades it on completion and swaps its text between two notice strings. The strings are chosen
 * once, at construction, from the stored notice list. The first item supplies the text for the
 * prepare callback and the second the text once refreshing begins, unless the first has expired,
 * in which case both become one fixed prompt. Each position change also reports the pixel delta
 * since the previous change to the OffsetListener.
 */
package com.dratetia.libraries.clforum.pullrefresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.widget.voice.VoicePlayerManager;
import com.dratetia.support.utils.time.TimeUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PullRefreshHeader extends FrameLayout implements PtrUIHandler {

    private View                headerView;
    private ImageView           arrowView;
    private TextView            contentText;

    private ObjectAnimator      rotationAnimator;

    OffsetListener              listener;

    private int                 lastOffset = 0;

    private String              finishText;
    private String              refreshText;

    private InfoListResponse    noticeData;

    public PullRefreshHeader(Context context, OffsetListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout and returns this, so headerView is
        // the header itself.
        headerView = LayoutInflater.from(context).inflate(R.layout.clforum_main_widget_list_pull_refresh_headview, this);
        arrowView = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
        contentText = (TextView) headerView.findViewById(R.id.tvContent);
        // Animates rotation with a 1-second linear loop. The real start and end angles are set
        // just before each start in onUIRefreshBegin().
        rotationAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 1).setDuration(1000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // When no notice list is stored, refreshText and finishText stay null, and the callbacks
        // then leave the layout's own text in place.
        noticeData = OperationPrefs.resolveContext(getContext());
        if (noticeData != null && noticeData.getList() != null && !noticeData.getList().isEmpty()) {
            InfoListResponse.InfoTextItem nextText = null;
            InfoListResponse.InfoTextItem currentText = noticeData.getList().get(0);
            if (noticeData.getList().size() >= 2) {
                nextText = noticeData.getList().get(1);
            }

            // An expired first notice overrides both texts, even when a second notice exists.
            if (currentText.getEnd_time() < TimeUtils.getCurrentTime()) {
                refreshText = finishText = "释放即可刷新";
            } else {
                if (!TextUtils.isEmpty(currentText.getText())) {
                    refreshText = currentText.getText();
                }

                if (nextText != null && !TextUtils.isEmpty(nextText.getText())) {
                    finishText = nextText.getText();
                }
            }
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        if (!TextUtils.isEmpty(refreshText)) {
            contentText.setText(refreshText);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if (!TextUtils.isEmpty(finishText)) {
            contentText.setText(finishText);
        }
        VoicePlayerManager.getInstance(getContext()).stop();

        float rotation = ViewCompat.getRotation(arrowView);
        // The spin starts from wherever the pull left the arrow, so it continues without a jump;
        // for example, an arrow at 200° spins from 200° to 559° and repeats.
        rotationAnimator.setFloatValues(rotation, rotation + 359);
        rotationAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // After the 600 ms fade the spin is cancelled and alpha and rotation are reset, so the
        // next pull starts with a visible, upright arrow.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "alpha", 1.0f, 0.0f).setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rotationAnimator.cancel();
                ViewCompat.setAlpha(arrowView, 1.0f);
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
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Multiplying by 1.0f forces float division. With offsetToRefresh at 120 and a pull of 60
        // px, p is 0.5 and the arrow turns 180°, reaching one full turn at the refresh threshold.
        float p = ptrIndicator.getCurrentPosY() * 1.0f / frame.getOffsetToRefresh();
        ViewCompat.setRotation(arrowView, p * 360 * 1);

        // Reports the change since the previous callback, which is negative when the header moves
        // back; for example, positions 40 then 55 report +15. lastOffset starts at 0, so the first
        // call reports the full position.
        notifyOffset(ptrIndicator.getCurrentPosY() - lastOffset);
        lastOffset = ptrIndicator.getCurrentPosY();
    }

    public void notifyOffset(int offsetChange) {
        if (listener != null) {
            listener.onOffsetChanged(offsetChange);
        }
    }

    public interface OffsetListener {
        void onOffsetChanged(int offsetChange);
    }

}
