/*
 * Sends a link on by its scheme. http and https go to TbUnionBrowserActivity with type 2 and the
 * link's dratetia_pid query value, which is null when absent; any other scheme goes to
 * WelfareSchemeHandler. An empty or null link is ignored.
 */
package com.dratetia.libraries.clwelfare.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.libraries.clwelfare.WelfareSchemeHandler;
import com.dratetia.libraries.clwelfare.ui.TbUnionBrowserActivity;
import com.dratetia.support.courier.Courier;

import cn.branonex.stats.StatsAgent;

/**
 * Where the welfare module's links go: web links (the shop's goods and order pages) open in the
 * union browser, welfare links on their own screen.
 */
public class ClwelfareRouter {

    public static void route(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        // The scheme is compared exactly as parsed, against the two lowercase names.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            TbUnionBrowserActivity.start(context, 2, link, uri.getQueryParameter("dratetia_pid"));
        } else {
            WelfareSchemeHandler.handle(context, uri);
        }
    }

    /**
     * An operation entrance's link; the source (its icon id) is not needed to open it.
     */
    public static void open(Context context, String link, String source) {
        route(context, link);
    }

    /**
     * Counts a visit of a welfare page that opens without a link (type 3: a special, by its id).
     */
    public static void route(String id, String type) {
        // The event label joins type and id, e.g. type "3" and id "42" give "3_42"; the context
        // comes from Courier's app config.
        StatsAgent.onEvent(Courier.getInstance().getAppConfig().getContext(), "clwelfare_route", type + "_" + id);
    }
}
