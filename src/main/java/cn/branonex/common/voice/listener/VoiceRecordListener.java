/*
 * Defines four recording callbacks, each tagged with the recording's index; the end event also
 * carries the length and the error event a numeric code.
 */
package cn.branonex.common.voice.listener;

/**
 * Events of one recording, called by the native recorder (MediaFile); recordIndex is the index
 * given to startRecord, time the length in seconds.
 */
public interface VoiceRecordListener {
    void OnRecordBeginEvent(int recordIndex);

    void OnRecordProcessEvent(int recordIndex);

    void OnRecordEndEvent(int recordIndex, int time);

    void OnRecordErrEvent(int recordIndex, int error);
}
