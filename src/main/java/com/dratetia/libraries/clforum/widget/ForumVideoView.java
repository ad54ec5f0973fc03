/*
 * Wraps a VideoView that fills the frame. A tap on the frame toggles play and pause, setVideo
 * loads or clears a file, and detaching from the window stops playback.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A topic's short video: shown at rest, a tap plays or pauses it on the platform's player.
 */
public class ForumVideoView extends FrameLayout {

    private final VideoView videoView;

    public ForumVideoView(Context context) {
        this(context, null);
    }

    public ForumVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    /** A null address clears the video. */
    public void setVideo(String url, String tid, int position) {
        if (url == null) {
            videoView.stopPlayback();
        } else {
            // Loading does not start playback; the first tap starts it from the seek position,
            // which VideoView takes in milliseconds.
            videoView.setVideoPath(url);
            videoView.seekTo(position);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops and releases the platform player whenever the view leaves the window, before the
        // superclass detaches.
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }
}
