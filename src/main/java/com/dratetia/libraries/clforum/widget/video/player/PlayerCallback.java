/*
 * Callbacks a video player raises when it prepares, starts playing or pauses.
 */
package com.dratetia.libraries.clforum.widget.video.player;

/**
 * 视频播放的回调接口
 */
public interface PlayerCallback {

    void onPrepare();

    void onPlay();

    void onPause();
}
