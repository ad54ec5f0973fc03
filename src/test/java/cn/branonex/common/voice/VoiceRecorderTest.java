/*
 * Exercises the VoiceRecorder singleton end to end. The test calls init with the application,
 * records into a file in the cache dir through listeners that log each callback, stops after about
 * a second, and checks the file's size and RIFF header. It then plays the file back and polls
 * until the play-end callback arrives. The callbacks arrive from other threads, so events is a
 * CopyOnWriteArrayList and the test polls with real sleeps instead of idling the looper. A second
 * test checks that a path with no file makes startPlay return false and start no playback.
 */
package cn.branonex.common.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.branonex.common.voice.listener.VoicePlayListener;
import cn.branonex.common.voice.listener.VoiceRecordListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A voice clip recorded through VoiceRecorder (as init2 starts it) lands in a file, through the
 * stand-in of the native audio library, and plays back to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceRecorderTest {

    @Test
    public void recordsAClipToAFileAndPlaysItBack() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        // getInstance hands out the one shared recorder, so each test calls init on it again.
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.init(RuntimeEnvironment.getApplication());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip");

        // Index 7 comes back in every callback, which lets each logged event be tied to this clip.
        assertTrue(recorder.startRecord(7, clip.getPath(), new VoiceRecordListener() {
            public void OnRecordBeginEvent(int index) { events.add("record begin " + index); }
            public void OnRecordProcessEvent(int index) { }
            public void OnRecordEndEvent(int index, int time) { events.add("record end " + index + " " + time + "s"); }
            public void OnRecordErrEvent(int index, int error) { events.add("record error"); }
        }));
        assertTrue(recorder.isRecording());
        // Recording for one second is what makes the end event report 1s and the file pass the
        // size check below.
        Thread.sleep(1000);
        assertTrue(recorder.stopRecord());
        assertFalse(recorder.isRecording());

        // 8 kHz 16 bit mono: about 16000 bytes of sound after the 44-byte header
        assertTrue(clip.length() > 44 + 15000);
        RandomAccessFile raf = new RandomAccessFile(clip, "r");
        byte[] riff = new byte[4];
        raf.readFully(riff);
        raf.close();
        // Only the first four bytes are read: a WAV file starts with RIFF.
        assertEquals("RIFF", new String(riff, "US-ASCII"));

        assertTrue(recorder.startPlay(7, clip.getPath(), new VoicePlayListener() {
            public void OnPlayBeginEvent(int index) { events.add("play begin " + index); }
            public void OnPlayProcessEvent(int index) { }
            public void OnPlayEndEvent(int index, int time) { events.add("play end " + index + " " + time + "s"); }
            public void OnPlayErrEvent(int index, int error) { events.add("play error"); }
        }));
        assertTrue(recorder.isPlaying());
        // Polls up to 40 times at 100 ms (4 s) until the two play events have joined the two
        // record events.
        for (int i = 0; i < 40 && events.size() < 4; i++) {
            Thread.sleep(100);
        }
        // The exact order shows that playback began only after recording had ended.
        assertEquals("[record begin 7, record end 7 1s, play begin 7, play end 7 1s]", events.toString());
        assertTrue(recorder.stopPlay());
        assertFalse(recorder.isPlaying());
    }

    @Test
    public void aMissingClipDoesNotPlay() {
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.init(RuntimeEnvironment.getApplication());
        // A null listener is enough here, because the call fails before any callback.
        assertFalse(recorder.startPlay(1, "/no/such/clip", null));
        assertFalse(recorder.isPlaying());
    }
}
