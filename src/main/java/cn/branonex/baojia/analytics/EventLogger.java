/*
 * Sends each analytics event to two backends, an in-house stats agent and MobclickAgent, skipping
 * calls with a null context and echoing the event to logcat in debug builds.
 */
package cn.branonex.baojia.analytics;

import android.content.Context;
import android.util.Log;

import com.dratetia.support.common.utils.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件记录器
 */
public abstract class EventLogger {


    public static void logEventWithValue(Context context, String event, String eventValue) {
        // A null context makes the call silently return, so neither backend receives the event.
        if (context == null) {
            return;
        }
        if (DebugLog.isDebug()) {
            Log.i("事件", event + " - " + eventValue);
        }
        Map<String, Double> map = new HashMap<String, Double>();
        // The in-house agent takes a name-to-number map, so the value string becomes a key counted
        // once; "red" becomes {"red": 1.0}.
        map.put(eventValue, 1.0);
        cn.branonex.stats.StatsAgent.onEvent(context, event, map);

        // Umeng receives the raw value string instead of the map.
        MobclickAgent.onEvent(context, event, eventValue);
    }

    public static void logEvent(Context context, String event) {
        if (context == null) {
            return;
        }
        if (DebugLog.isDebug()) {
            Log.i("事件", event);
        }
        cn.branonex.stats.StatsAgent.onEvent(context, event);

        MobclickAgent.onEvent(context, event);
    }

}
