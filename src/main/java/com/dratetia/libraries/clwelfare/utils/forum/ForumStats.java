/*
 * Reports forum visits as a stats event named clwelfare_forum, with the caller's source as its
 * value; source() supplies the value used when the visit comes from this module.
 */
package com.dratetia.libraries.clwelfare.utils.forum;

import com.dratetia.support.courier.Courier;

import cn.branonex.stats.StatsAgent;

/**
 * Counts the visits of the forum page that the welfare module shows, by where they come from.
 */
public class ForumStats {

    public static String source() {
        return "clwelfare";
    }

    public static void record(String source) {
        StatsAgent.onEvent(Courier.getInstance().getAppConfig().getContext(), "clwelfare_forum", source);
    }
}
