/*
 * Sends one "sys_ad_load_time" stats event through StatsAgent, carrying an ad zone id, an ad time,
 * a picture URL and a picture time.
 */
package com.dratetia.libraries.clforum.common;

import android.content.Context;

import cn.branonex.stats.StatsAgent;

import java.util.HashMap;

public class AdLoadReporter {

  /**
   * Both times go into the event exactly as given; their unit is whatever the caller measures in.
   */
  public static void reportAdLoadTime(Context context, String zoneid, long adtime, String picurl, long pictime){
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("zoneid", zoneid);
    params.put("adtime", adtime);
    params.put("picurl", picurl);
    params.put("pictime", pictime);
    StatsAgent.onEvent(context, "sys_ad_load_time", params);
  }
}
