/*
 * Records one voice clip through the AppCourierClient while the button is held, with a circle
 * pulsing meanwhile. The clip's path and its length in seconds are kept in fields. A finished
 * recording, or a draft clip given to setVoice, shows the length row and tells the
 * OnVoiceChangeListener. Delete clears the path and length and tells the listener. getMediaData
 * turns the kept clip into a Media with the length in milliseconds.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;

import java.io.File;
import java.util.Map;

/**
 * The composer's voice panel: hold the button to record a clip (through the app's recorder),
 * release to stop; the clip's length shows with a delete button.
 */
public class RecorderVoiceView extends LinearLayout {

    /**
     * Passed as the first argument of voiceStartRecord on every recording.
     */
    private static final int MAX_SECONDS = 60;

    /** The recorded clip's row (length and delete). */
    public final View voiceContentView;
    private final TextView timeView;
    private final TextView recordButton;
    private final VoiceBgView pulseView;
    /**
     * Fetched once when the view is created. When it is null, pressing the button does nothing and
     * releasing it only stops the circle.
     */
    private final AppCourierClient courier = Courier.getInstance().createClient(AppCourierClient.class);
    private OnVoiceChangeListener listener;
    private String path;
    private int seconds;

    public RecorderVoiceView(Context context) {
        this(context, null);
    }

    public RecorderVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        timeView = new TextView(context);
        row.addView(timeView);
        TextView deleteView = new TextView(context);
        deleteView.setText("  删除");
        deleteView.setTextColor(0xFFE8412C);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing path makes getMediaData return null until a new clip is shown.
                path = null;
                seconds = 0;
                if (listener != null) {
                    listener.onVoiceRemoved();
                }
            }
        });
        row.addView(deleteView);
        voiceContentView = row;
        // Hidden until show runs, that is, until there is a clip.
        voiceContentView.setVisibility(GONE);
        addView(voiceContentView);
        pulseView = new VoiceBgView(context);
        addView(pulseView, new LayoutParams(DensityUtils.dpToPx(120), DensityUtils.dpToPx(120)));
        recordButton = new TextView(context);
        recordButton.setText("按住 说话");
        recordButton.setGravity(Gravity.CENTER);
        // Raw pixel padding, unlike the dp-converted size of the pulse view above.
        recordButton.setPadding(40, 30, 40, 30);
        recordButton.setBackgroundColor(0xFFE6E6E6);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN starts a recording. UP and CANCEL both stop it, so a gesture taken over by
                // a parent still ends the recording.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pulseView.stopCircle();
                    if (courier != null) {
                        courier.voiceStopRecord();
                    }
                }
                // Consuming every event, DOWN included, keeps the rest of the gesture coming to
                // this view, including the UP that stops recording.
                return true;
            }
        });
        addView(recordButton);
    }

    private void startRecord() {
        if (courier == null) {
            return;
        }
        // genericRecordFile supplies the target file. Its path goes both to the recorder and to
        // the clip shown afterwards.
        final File file = courier.genericRecordFile();
        // while recording, the circle behind the button pulses with the voice's level
        pulseView.startCircle();
        // This poll runs on the UI thread every 100 ms while the client reports recording. It
        // stops rescheduling itself the first time the client reports it is not recording.
        pulseView.post(new Runnable() {
            @Override
            public void run() {
                if (courier.isVoiceRecording()) {
                    pulseView.pulse(courier.getRecordLevel());
                    pulseView.postDelayed(this, 100);
                }
            }
        });
        // onInit receives the result. The clip counts only when data's "state" is a Map whose
        // "end" is an Integer above 0, and that value is taken as the length in seconds. Any other
        // shape, for example an end of 0, shows nothing and tells no one.
        courier.voiceStartRecord(MAX_SECONDS, file.getPath(), new CourierModule() {
            @Override
            public void onInit(CourierData data) {
                Object state = data.get("state");
                if (state instanceof Map) {
                    Object end = ((Map<?, ?>) state).get("end");
                    int length = end instanceof Integer ? (Integer) end : 0;
                    if (length > 0) {
                        show(length, file.getPath());
                        if (listener != null) {
                            listener.onVoiceAdded(length, file);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the clip for getMediaData, shows its length (12 shows as 12″) and makes the row
     * visible.
     */
    private void show(int seconds, String path) {
        this.seconds = seconds;
        this.path = path;
        timeView.setText(seconds + "″");
        voiceContentView.setVisibility(VISIBLE);
    }

    /** A draft's clip: its length (seconds) and file. */
    public void setVoice(int seconds, String path) {
        // A null path or a length of 0 or less is ignored, and any clip already shown stays in
        // place.
        if (path == null || seconds <= 0) {
            return;
        }
        show(seconds, path);
        if (listener != null) {
            listener.onVoiceAdded(seconds, path);
        }
    }

    /** The recorded clip (file and length in ms), or null. */
    public Media getMediaData() {
        if (path == null) {
            return null;
        }
        Media media = new Media();
        media.setUrl(path);
        // Seconds become milliseconds as text; for example, 12 gives "12000".
        media.setSound_time(String.valueOf(seconds * 1000));
        return media;
    }

    public void setVoiceChangeListener(OnVoiceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * There are two onVoiceAdded overloads: setVoice calls the String one and a finished recording
     * calls the File one, so implementers handle both.
     */
    public interface OnVoiceChangeListener {
        void onVoiceRemoved();

        void onVoiceAdded(int duration, String path);

        void onVoiceAdded(int duration, File file);
    }
}
