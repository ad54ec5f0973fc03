/*
 * Shows one voice clip as a tappable bar with a play icon, a loading indicator and a seconds
 * label, and implements VoicePlayable so VoicePlayerManager can drive it. The manager calls bind
 * with the Media and a maximum width. bind picks the label from the remaining or full time, sizes
 * the bar from the clip length and sets the icon or animation from the media state. During
 * playback the manager calls the animation, time and icon methods directly. The strong-ref flag
 * and the view id decide how the manager registers this view.
 */
package com.dratetia.libraries.clforum.widget.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.support.common.utils.DipUtils;

/**
 * 语音播放view
 */
public class ForumVoiceView extends RelativeLayout implements VoicePlayable {

    private ImageView playerIcon;
    /**
     * Frame animation shown while playing; each view has its own instance, which is started and
     * stopped in place.
     */
    AnimationDrawable playingAnimation;
    private View loadingView;
    private Media media;
    private View container;
    public TextView timeText;

    /**
     * Height from the latest measure pass, refreshed in onMeasure.
     */
    public int measuredHeight;
    /**
     * Bar width, in pixels, for the 70 dp base before the per-second increment is added.
     */
    public int baseWidth;

    public ForumVoiceView(Context context) {
        super(context);
        initView(context);
    }

    public ForumVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true the inflater returns this view itself, so container and this are
        // the same object, and hiding container hides the whole bar.
        container = LayoutInflater.from(context).inflate(R.layout.clforum_row_media_view_item, this, true);
        playerIcon = (ImageView) container.findViewById(R.id.voice_player);
        loadingView = container.findViewById(R.id.loading_voice);
        timeText = (TextView) container.findViewById(R.id.voice_time);
        // The drawable resource must be an animation list, or this cast fails.
        playingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.clforum_anima_voice_player);
        setBackgroundResource(R.drawable.clforum_voice_player_bg);
        baseWidth = DipUtils.dip2px(70.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public void showLoading() {
        playerIcon.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlayIcon() {
        playerIcon.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void startAnimation() {
        playerIcon.setImageDrawable(playingAnimation);
        playingAnimation.start();
    }

    @Override
    public void stopAnimation() {
        // Puts a static frame back in place of the animation before stopping it.
        playerIcon.setImageResource(R.drawable.clforum_bottle_receiver_voice_node_playing003);
        playingAnimation.stop();
    }


    @Override
    public void setVoiceTime(int time) {
        timeText.setText(time + "”");
    }

    public Media getMedia() {
        return media;
    }

    /**
     * When true the manager registers this view object itself; otherwise it registers a string key
     * built from the media hash and getViewId.
     */
    private boolean strongRef;//是否强引用view

    @Override
    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public boolean isStrongRef() {
        return strongRef;
    }

    public void setStrongRef(boolean strongRef) {
        this.strongRef = strongRef;
    }

    private String viewId;

    @Override
    public String getViewId() {
        // Falls back to this object's hash code when no id is set or the id is empty, so keys
        // differ per view instance.
        return TextUtils.isEmpty(viewId) ? String.valueOf(hashCode()) : viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public void setClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    @Override
    public void bind(int maxWidth, Media mMedia, VoicePlayerManager voicePlayerManager) {
        // A null media leaves the previous content unchanged; the manager hides the view itself in
        // that case.
        if (mMedia != null) {
            this.media = mMedia;
            // 状态4: 播放中
            if (mMedia.getState() == 4 && voicePlayerManager.isViewCurrent(media, this)) {
                voicePlayerManager.currentView = this;
                int sec = NumberUtils.toCeilKilo(mMedia.getTempTime());
                timeText.setText(sec + "″");
            } else {
                int sec = NumberUtils.toCeilKilo(mMedia.getSound_time());
                timeText.setText(sec + "″");
            }
            // Width always uses the full sound time, so the bar does not shrink during the
            // countdown.
            updateWidth(NumberUtils.toCeilKilo(mMedia.getSound_time()), maxWidth);
            // States 0, 2 and 3 show the play icon. State 4 on a view that is not registered falls
            // to the last branch and also shows a still icon.
            if (mMedia.getState() == 3 || mMedia.getState() == 0 || mMedia.getState() == 2) {
                stopAnimation();
                showPlayIcon();
            } else if (mMedia.getState() == 1) {
                // 状态1: 加载中
                stopAnimation();
                showLoading();
            } else if (mMedia.getState() == 4 && voicePlayerManager.isViewCurrent(media, this)) {
                voicePlayerManager.currentView = this;
                showPlayIcon();
                startAnimation();
            } else {
                stopAnimation();
                showPlayIcon();
            }

        }
    }

    /**
     * Hides the bar for a zero-second clip. Otherwise the width grows 2 dp per second from
     * baseWidth, so 10 s gives 70 + 20 = 90 dp. If that is wider than maxWidth, the width becomes
     * two thirds of maxWidth minus 20 dp; maxWidth 600 px gives 400 px minus 20 dp. The view must
     * already have layout params.
     */
    private void updateWidth(int time, int maxWidth) {
        if (time == 0) {
            container.setVisibility(GONE);
        } else {
            container.setVisibility(VISIBLE);
            int W = baseWidth + DipUtils.dip2px(2.0F) * time;//时间越长 长度越长
            if (W > maxWidth) {
                W = maxWidth * 2 / 3 - DipUtils.dip2px(20.0F);
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = W;
            setLayoutParams(params);
        }
    }
}
