/*
 * Wraps a platform VideoView on a black background and records what it plays: url, list position
 * pos (-1 when none) and start time in wall-clock milliseconds. Both play methods end in start.
 * start sets the path, seeks when asked, starts playback and tells the PlayerCallback onPrepare
 * and then onPlay. Pause, stop and release act only while url is set. ListScrollListener moves an
 * inline player with its list and releases it once its row scrolls away. onConfigChanged swaps the
 * layout params for full screen.
 */
package com.dratetia.libraries.clforum.widget.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dratetia.libraries.clforum.widget.video.agent.VideoAgentListener;
import com.dratetia.libraries.clforum.widget.video.player.PlayerCallback;

/**
 * The inline video player: plays a video over the row (or the header) that started it, on the
 * platform's player. It remembers the list position and address of what it plays; in landscape
 * it fills its parent and tells a VideoAgentListener to go full screen.
 */
public class ClVideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    /**
     * Any PlayerCallback. Only a VideoAgentListener also hears the full-screen changes.
     */
    private PlayerCallback agentListener;
    private String url;
    /**
     * -1 marks the header player or no video. ListScrollListener moves the player only when this
     * is 0 or more.
     */
    private int pos = -1;
    private long startTime;
    /**
     * The layout params from before landscape. This is non-null only between entering landscape
     * and returning to portrait.
     */
    private ViewGroup.LayoutParams inlineParams;

    public ClVideoPlayerView(Context context) {
        this(context, null);
    }

    public ClVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAgentListener(PlayerCallback listener) {
        agentListener = listener;
    }

    /**
     * Plays a row's video over the row: at the row's top (relative to the list) and as tall as
     * its picture.
     */
    public void play(ImageView cover, int[] startPos, String url, String coverUrl, String title, int pos, boolean autoPlay) {
        // The player must already hold FrameLayout.LayoutParams; any other params type throws
        // ClassCastException here.
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Only the y of startPos is used. It puts the player's top at the row's top; for example,
        // {0, 340} gives topMargin 340.
        params.topMargin = startPos[1];
        // A cover not yet laid out (height 0) keeps the previous height.
        params.height = cover.getHeight() > 0 ? cover.getHeight() : params.height;
        setLayoutParams(params);
        this.pos = pos;
        start(url, 0);
    }

    /** Plays a video from a time (ms), as the article's header. */
    public void play(String url, String title, String coverUrl, int time, boolean autoPlay) {
        // The header player has no list position, so scrolling never moves or releases it.
        this.pos = -1;
        start(url, time);
    }

    private void start(String url, int time) {
        this.url = url;
        setVisibility(VISIBLE);
        // url is stored before playback, so pause, stop and getCurrentPosition treat the player as
        // active from here on.
        videoView.setVideoPath(url);
        if (agentListener != null) {
            agentListener.onPrepare();
        }
        // Only a positive time seeks: 15000 starts 15 seconds in, and 0 starts from the beginning.
        if (time > 0) {
            videoView.seekTo(time);
        }
        videoView.start();
        // Taken right after start is requested, not when the first frame shows.
        startTime = System.currentTimeMillis();
        if (agentListener != null) {
            agentListener.onPlay();
        }
    }

    public void resumePlay() {
        // Unlike pausePlay, resuming tells the callback nothing.
        if (url != null) {
            videoView.start();
        }
    }

    public void pausePlay() {
        if (url != null) {
            videoView.pause();
            if (agentListener != null) {
                agentListener.onPause();
            }
        }
    }

    public void stop() {
        if (url != null) {
            // Reports the same onPause as pausePlay but keeps url. Only release forgets it.
            videoView.stopPlayback();
            if (agentListener != null) {
                agentListener.onPause();
            }
        }
    }

    /** Stops and forgets the video. */
    public void release() {
        // stop runs while url is still set, so the callback hears onPause before the fields are
        // cleared.
        stop();
        url = null;
        pos = -1;
        startTime = 0;
    }

    public void reset() {
        release();
    }

    public void destroy() {
        release();
        // After destroy, nothing reaches the old callback until setAgentListener is called again.
        agentListener = null;
    }

    public String getUrl() {
        return url;
    }

    public int getPos() {
        return pos;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getCurrentPosition() {
        // Returns 0 when nothing is loaded, without asking the VideoView.
        return url == null ? 0 : videoView.getCurrentPosition();
    }

    /** Landscape fills the parent (full screen); portrait puts the player back where it was. */
    public void onConfigChanged(Configuration config) {
        // With nothing playing, rotation changes neither the layout nor the callback.
        if (url == null) {
            return;
        }
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The inline params are saved only once, so a second landscape event does not overwrite
        // them with the full-screen ones.
        if (landscape && inlineParams == null) {
            inlineParams = getLayoutParams();
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (!landscape && inlineParams != null) {
            setLayoutParams(inlineParams);
            inlineParams = null;
        }
        // The callback hears every call that has a url, even when the layout did not change. For
        // example, two landscape events in a row call onEnterFullScreen twice.
        if (agentListener instanceof VideoAgentListener) {
            VideoAgentListener listener = (VideoAgentListener) agentListener;
            if (landscape) {
                listener.onEnterFullScreen();
                listener.onHideNavigation();
            } else {
                listener.onExitFullScreen();
            }
        }
    }

    /**
     * Moves the inline player with the list, and stops it when its row leaves the list.
     */
    public static class ListScrollListener extends RecyclerView.OnScrollListener {
        private final ClVideoPlayerView player;
        /**
         * A further scroll listener that receives every callback after this one, so the list can
         * keep another listener as well.
         */
        private final RecyclerView.OnScrollListener next;

        public ListScrollListener(ClVideoPlayerView player, RecyclerView.OnScrollListener next) {
            this.player = player;
            this.next = next;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only an inline player (pos 0 or more) with a url moves, and only on vertical
            // scrolls.
            if (player.getUrl() != null && player.getPos() >= 0 && dy != 0) {
                LayoutParams params = (LayoutParams) player.getLayoutParams();
                // Scrolling by dy lifts the player by dy, keeping it over its row; for example,
                // topMargin 300 and dy 50 give 250.
                params.topMargin -= dy;
                player.setLayoutParams(params);
                // Released when wholly above the list (bottom edge below 0) or wholly below it
                // (top past the list's height). For example, topMargin -400 with height 300 gives
                // -100, so the player stops.
                if (params.topMargin + player.getHeight() < 0 || params.topMargin > recyclerView.getHeight()) {
                    player.release();
                    player.setVisibility(GONE);
                }
            }
            if (next != null) {
                next.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (next != null) {
                next.onScrollStateChanged(recyclerView, newState);
            }
        }
    }
}
