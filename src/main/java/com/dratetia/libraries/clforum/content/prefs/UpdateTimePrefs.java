/*
 * Records update timestamps per tag in "dratetia_information_pre". Each key is the prefix, then
 * "_", then CryptoUtils.hash of the tag, so the raw tag is never used as the key.
 * TopicContentLoader uses these timestamps to decide whether a cached template file is still
 * current.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;

/**
 * 更新时间存储
 */
public class UpdateTimePrefs {

    private static String PREF_FILE = "dratetia_information_pre";
    public static String UPTIME_KEY_PREFIX = "pref_group_filter_uptime";

    /**
     * A null context or an empty tag makes this do nothing, and commit writes synchronously.
     */
    public static void putUpdateTime(Context context, String tag, long uptime) {
        if (context != null && !TextUtils.isEmpty(tag)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(UPTIME_KEY_PREFIX + "_" + CryptoUtils.hash(tag), uptime);
            editor.commit();
        }
    }

    /**
     * Returns 0 for a null context, an empty tag or a tag that was never stored.
     */
    public static long getUpdateTime(Context context, String tag) {
        if (context != null && !TextUtils.isEmpty(tag)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            return sp.getLong(UPTIME_KEY_PREFIX + "_" + CryptoUtils.hash(tag), 0);
        }
        return 0;
    }

}
