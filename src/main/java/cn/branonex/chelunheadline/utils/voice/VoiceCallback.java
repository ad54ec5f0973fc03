/*
 * Hooks a voice-playback view implements to receive progress, stop and reset events.
 */
package cn.branonex.chelunheadline.utils.voice;

public interface VoiceCallback {

    void onProgress(int duration);

    void onStop();

    void onReset();

    String getKey();

    boolean isAttached();
}
