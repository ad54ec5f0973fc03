/*
 * PlayerCallback implementation whose prepare, play and pause callbacks all do nothing.
 */
package com.dratetia.libraries.clforum.widget.video.player;

/**
 * 播放回调
 */
public class NoOpPlayerCallback implements PlayerCallback {

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPause() {

    }
}
