/*
 * Adds to NoOpPlayerCallback three abstract hooks that ClVideoPlayerView.onConfigChanged calls.
 * Landscape calls enter-full-screen and then hide-navigation; portrait calls exit-full-screen.
 */
package com.dratetia.libraries.clforum.widget.video.agent;

import com.dratetia.libraries.clforum.widget.video.player.NoOpPlayerCallback;

/**
 * A player listener that also hears when the player goes full screen and back.
 */
public abstract class VideoAgentListener extends NoOpPlayerCallback {

    public abstract void onHideNavigation();

    public abstract void onEnterFullScreen();

    public abstract void onExitFullScreen();
}
