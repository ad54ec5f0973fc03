/*
 * Process-wide holder of voice-playback state: the current media, its callback and the progress.
 * Binding checks match media to callbacks through two SparseArrays keyed by the media's hashCode.
 * stop() halts the recorder's playback and restores the media's time and state, notifying the
 * callback only if it is still bound to that media. reset() forgets all bindings.
 */
package cn.branonex.chelunheadline.utils.voice;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import cn.branonex.chelunheadline.app.AppInitializer;
import com.dratetia.libraries.clforum.model.Media;
import cn.branonex.chelunheadline.utils.NumberUtils;
import cn.branonex.common.voice.VoiceRecorder;

import com.dratetia.support.common.utils.DebugLog;

public class VoicePlayManager {
    private static VoicePlayManager instance;
    private Context context;
    private Handler handler = new Handler();
    /**
     * Bound key strings, indexed by media hashCode; compared for callbacks that are not attached.
     */
    private SparseArray<String> keys = new SparseArray<>();
    /**
     * Bound callback objects, indexed by media hashCode; compared for attached callbacks.
     */
    private SparseArray<VoiceCallback> callbacks = new SparseArray<>();
    public Media media;
    public int playProgress;
    public VoiceCallback callback;

    private VoicePlayManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance; a null context falls back to the app context, and the
     * application context is stored so no Activity is held.
     */
    public static VoicePlayManager getInstance(Context context) {
        if (instance == null) {
            context = context == null ? AppInitializer.getAppContext() : context;
            instance = new VoicePlayManager(context.getApplicationContext());
        }
        return instance;
    }

    // Attached callbacks are matched by identity, others by the media/callback key.
    public boolean isBound(Media media, VoiceCallback voiceCallback) {
        boolean isBind = false;

        if (media != null) {
            if (voiceCallback.isAttached()) {
                VoiceCallback oldCallback = callbacks.get(media.hashCode());
                isBind = oldCallback != null && oldCallback == voiceCallback;
            } else {
                String oldKey = keys.get(media.hashCode());
                String key = buildKey(media, voiceCallback);

                isBind = oldKey != null && oldKey.equals(key);
            }
        }

        return isBind;
    }

    public void stop() {
        // Progress is zeroed first, so it reads 0 even when no media is set.
        playProgress = 0;

        VoiceRecorder.getInstance().stopPlay();
        if (media != null) {
            // The media's temporary time is restored to its full sound time before the callback
            // redraws from it.
            media.setTempTime(media.getSound_time());
            // Only a callback still bound to this media is told, so a recycled view showing other
            // media is left alone.
            if (callback != null && isBound(media, callback)) {
                // Order matters: reset, then stop, then the full-length progress value.
                callback.onReset();
                callback.onStop();
                callback.onProgress(NumberUtils.toThousands(media.getSound_time()));
            }
            // State is set to 0 whether or not a callback was notified.
            media.setState(0);
        }

        DebugLog.log("clear");
    }

    /**
     * Clears every binding and the current media and callback, but does not stop playback or touch
     * playProgress.
     */
    public void reset() {
        keys.clear();
        callbacks.clear();
        media = null;
        callback = null;
    }

    private String buildKey(Media media, VoiceCallback voiceCallback) {
        // E.g. hashCode 42 and callback key "a" give "42-a".
        return media.hashCode() + "-" + voiceCallback.getKey();
    }
}
