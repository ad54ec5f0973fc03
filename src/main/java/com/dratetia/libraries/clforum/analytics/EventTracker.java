/*
 * Sends one analytics event to StatsAgent, with the content string as the single map key and a
 * count of 1; when debug logging is on it is also written to logcat. A null context drops the
 * event.
 */
package com.dratetia.libraries.clforum.analytics;

import android.content.Context;
import android.util.Log;

import cn.branonex.stats.StatsAgent;
import com.dratetia.support.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static void logEvent(Context context, String event, String content) {
        if (context == null) {
            return;
        }
        if (DebugLog.isDebug()) {
            Log.i("事件", event + " - " + content);
        }
        Map<String, Double> map = new HashMap<>();
        map.put(content, 1D);
        StatsAgent.onEvent(context, event, map);
    }
}
