/*
 * Keeps one AnalyticsConfig in a volatile static field set by init. Every other entry point copies
 * it to a local first and does nothing while it is null. Events go to the log store, and an event
 * upload runs once the stored count reaches the batch size. onPause ends the session and schedules
 * a full upload on a shared daemon timer; a resume before the upload fires cancels it, so quick
 * page switches do not upload.
 */
package cn.branonex.stats;

import android.content.Context;

import cn.branonex.analytics.AnalyticsConfig;
import cn.branonex.analytics.upload.AnalyticsUploader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's usage statistics: events and page sessions are stored in the local log
 * (LogStore) and uploaded in batches to the collector by AnalyticsUploader. Does nothing until
 * {@link #init} ran.
 */
public class StatsAgent {

    /**
     * Stored events are uploaded once this many have come in since the last upload.
     */
    static final int EVENT_BATCH_SIZE = 10;
    /**
     * A session ends, and everything is uploaded, when no page resumes this long after a pause.
     */
    static final long SESSION_END_DELAY_MS = 30 * 1000L;

    private static volatile AnalyticsConfig config;
    /**
     * One daemon thread serves all delayed uploads; because it is a daemon, it does not keep the
     * process alive.
     */
    private static final Timer timer = new Timer("stats-session", true);

    public interface ParamsProvider {
        String getUserId(Context context);

        String getDeviceId(Context context);

        String getPushToken(Context context);

        String getCityCode();

        String getLatitude();

        String getLongitude();

        String getAppKey();
    }

    /**
     * Starts a session: logs the startup and uploads what earlier runs left.
     */
    public static void init(Context context, ParamsProvider provider) {
        AnalyticsConfig cfg = new AnalyticsConfig(context.getApplicationContext(), provider);
        config = cfg;
        cfg.logStore.insertStartupLog(cfg);
        // Uploads everything stored, including the start-up entry just written.
        AnalyticsUploader.uploadAllData(cfg);
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static void onEvent(Context context, String event) {
        AnalyticsConfig cfg = config;
        if (cfg != null) {
            cfg.logStore.insertEventLog(cfg, event);
            uploadFullBatch(cfg);
        }
    }

    /**
     * The label is counted once: it becomes the event's only parameter, with the value 1.
     */
    public static void onEvent(Context context, String event, String label) {
        HashMap<String, Object> params = new HashMap<>();
        // A label "share" becomes {share: 1.0}, stored like any other event with params.
        params.put(label, 1d);
        onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event, Map<String, ?> params) {
        AnalyticsConfig cfg = config;
        if (cfg != null) {
            // The params are copied into a HashMap, so the caller may pass any Map type.
            cfg.logStore.insertEventLogWithParams(cfg, event, new HashMap<String, Object>(params));
            uploadFullBatch(cfg);
        }
    }

    public static void onResume(Context context) {
        AnalyticsConfig cfg = config;
        if (cfg != null && cfg.pendingTask != null) {
            cfg.pendingTask.cancel();
            cfg.pendingTask = null;
        }
    }

    public static void onPause(Context context) {
        final AnalyticsConfig cfg = config;
        if (cfg != null) {
            cfg.endSession();
            // Each pause replaces any pending upload, so only the last pause's timer counts: two
            // pauses 10 s apart still give one upload, 30 s after the second.
            if (cfg.pendingTask != null) {
                cfg.pendingTask.cancel();
            }
            cfg.pendingTask = new TimerTask() {
                @Override
                public void run() {
                    AnalyticsUploader.uploadAllData(cfg);
                }
            };
            timer.schedule(cfg.pendingTask, SESSION_END_DELAY_MS);
        }
    }

    private static void uploadFullBatch(AnalyticsConfig cfg) {
        if (cfg.logStore.getEventCount() >= EVENT_BATCH_SIZE) {
            AnalyticsUploader.uploadEvents(cfg);
        }
    }
}
