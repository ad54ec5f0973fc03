/*
 * Lazily created singleton, guarded by the class lock in getInstance. setListener calls start and
 * then success on the caller's thread at once, and a null listener gets nothing.
 */
package com.dratetia.libraries.clvideo;

/**
 * The forum's video player: tells the SoLoadListener when the load of its playback libraries starts
 * and whether it succeeded. Playback runs on the platform's MediaPlayer, whose libraries the system
 * has already loaded, so the load succeeds as soon as a listener is set.
 */
public class VideoPlayManager {

    private static VideoPlayManager instance;

    public static synchronized VideoPlayManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayManager();
        }
        return instance;
    }

    public void setListener(SoLoadListener listener) {
        if (listener != null) {
            listener.start();
            listener.success();
        }
    }

    public interface SoLoadListener {
        void start();

        void success();

        void error();
    }
}
