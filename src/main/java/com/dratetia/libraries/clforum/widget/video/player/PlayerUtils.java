/*
 * Static hooks for a player context, plus two position checks on a ClVideoPlayerView; each check
 * tests whether the view has a nonzero start time and a current position of at most 5000.
 */
package com.dratetia.libraries.clforum.widget.video.player;

import android.content.Context;

import com.dratetia.libraries.clforum.widget.video.ClVideoPlayerView;

/**
 * 播放控制器工具类
 */
public class PlayerUtils {
    public static void initWithContext(Context context) {
    }

    public static void releaseContext(Context context) {
    }

    public static void resetContext(Context context) {
    }

    public static void checkStartPosition(ClVideoPlayerView view) {
        //判断view是否播放过
        if (view.getStartTime() != 0 && view.getCurrentPosition() <= 5000) {
        }
    }

    public static void checkResumePosition(ClVideoPlayerView view) {
        if (view.getStartTime() != 0 && view.getCurrentPosition() <= 5000) {
        }
    }

}
