package com.dratetia.libraries.clforum.widget.voice;

import android.view.View;

import com.dratetia.libraries.clforum.model.Media;

/**
 * 播放语音的view<br/>
 * <p/>
 */
public interface VoicePlayable {

    /**
     * 开始动画
     */
    void startAnimation();

    /**
     * 停止动画
     */
    void stopAnimation();

    /**
     * 矫正显示的音频时间
     *
     * @param sec 秒
     */
    void setVoiceTime(int sec);

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 显示播放按钮
     */
    void showPlayIcon();

    /**
     * 数据绑定
     */
    void bind(int maxWidth, Media media, VoicePlayerManager voicePlayerManager);

    /**
     * 设置点击事件
     */
    void setClickListener(View.OnClickListener listener);

    /**
     * 设置显示隐藏
     */
    void setViewVisibility(int visibility);

    /**
     * 强引用view与不强引用view
     */
    boolean isStrongRef();

    /**
     * 获取view id
     */
    String getViewId();


}
