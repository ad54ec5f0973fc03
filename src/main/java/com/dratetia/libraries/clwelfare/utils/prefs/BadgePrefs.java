/*
 * Reads per-key badge data from the clwelfare_badge preferences file, where each key is stored as
 * two entries, key_version and key_count.
 */
package com.dratetia.libraries.clwelfare.utils.prefs;

import android.content.SharedPreferences;

import com.dratetia.support.courier.Courier;

/**
 * What the device has seen of each badge key: the last version and the count still unread.
 */
public class BadgePrefs {

    /**
     * Opened on every call from the app context that Courier holds; mode 0 makes the file private
     * to the app.
     */
    private static SharedPreferences prefs() {
        return Courier.getInstance().getAppConfig().getContext().getSharedPreferences("clwelfare_badge", 0);
    }

    /**
     * Both getters return 0 for a key that was never stored.
     */
    public static int getVersion(String key) {
        return prefs().getInt(key + "_version", 0);
    }

    public static int getCount(String key) {
        return prefs().getInt(key + "_count", 0);
    }
}
