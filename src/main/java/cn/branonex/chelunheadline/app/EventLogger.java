/*
 * Sends a single counter event to the stats agent, first writing it to logcat when debug logging
 * is on.
 */
package cn.branonex.chelunheadline.app;

import android.content.Context;
import android.util.Log;

import cn.branonex.stats.StatsAgent;

import com.dratetia.support.common.utils.DebugLog;

import java.util.HashMap;

public class EventLogger {

    /**
     * A null context drops the event silently. The event carries one entry, eventId mapped to the
     * Double 1.0, so logEvent(ctx, "home", "tab_click") sends {tab_click=1.0} under "home".
     */
    public static void logEvent(Context context, String eventName, String eventId) {
        if (context == null) {
            return;
        }
        if (DebugLog.isDebugEnabled()) {
            Log.i("事件", eventName + " - " + eventId);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(eventId, 1d);
        StatsAgent.onEvent(context, eventName, map);
    }

}
