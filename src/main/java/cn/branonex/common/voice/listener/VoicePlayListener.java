/*
 * Defines four playback callbacks, each tagged with the playback's index; the end event also
 * carries the length and the error event a code.
 */
package cn.branonex.common.voice.listener;

/**
 * Events of one playback, called by the native player (MediaFile); playIndex is the index given to
 * startPlay, time the length in seconds.
 */
public interface VoicePlayListener {
    void OnPlayBeginEvent(int playIndex);

    void OnPlayProcessEvent(int playIndex);

    void OnPlayEndEvent(int playIndex, int time);

    void OnPlayErrEvent(int playIndex, int error);
}
