/*
 * Reports ad timing and ad request details to the stats agent, each call building a fresh map of
 * its arguments under fixed keys.
 */
package cn.branonex.chelunheadline.app;

import android.content.Context;

import cn.branonex.stats.StatsAgent;

import java.util.HashMap;

public class AdTracker {

    /**
     * Sent as event sys_ad_load_time, with both times boxed as Long values under adtime and
     * pictime.
     */
    public static void trackAdLoad(Context context, String zoneid, long adTime, String picUrl, long picTime) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("zoneid", zoneid);
        values.put("adtime", adTime);
        values.put("picurl", picUrl);
        values.put("pictime", picTime);
        StatsAgent.onEvent(context, "sys_ad_load_time", values);
    }

    /**
     * Sent as event sys_ad_request_log. adUrl goes under the key land_url, and this event uses
     * zone_id where trackAdLoad uses zoneid.
     */
    public static void trackAdRequest(Context context, String zoneId, String adUrl, String requestMethod, String requestUrl) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("zone_id", zoneId);
        values.put("land_url", adUrl);
        values.put("request_method", requestMethod);
        values.put("request_url", requestUrl);
        StatsAgent.onEvent(context, "sys_ad_request_log", values);
    }

}
