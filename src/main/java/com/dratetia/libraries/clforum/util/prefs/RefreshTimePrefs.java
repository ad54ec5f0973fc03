/*
 * Stores two values per channel id in one private preferences file: a last-refresh timestamp and a
 * last tid. The keys are "refresh_time_" or "last_tid_" plus the id, so channel 5 uses
 * "refresh_time_5". Writes use apply, so they reach memory at once and disk later.
 */
package com.dratetia.libraries.clforum.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.libraries.clforum.ForumDraftHelper;

/**
 * Per news channel: when its list was last refreshed from the server (ms), and the tid of the
 * card where the last pull-to-refresh left off.
 */
public final class RefreshTimePrefs {

    private static final String PREF_FILE = "clforum_refresh_time";

    private RefreshTimePrefs() {
    }

    /** As the module's other prefs, a null context (a fragment already gone) falls back to the app's. */
    private static SharedPreferences prefs(Context context) {
        context = context != null ? context : ForumDraftHelper.getCourierClient().getContext();
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static long getLastMTime(Context context, int cateId) {
        // Returns 0 for a channel that was never saved.
        return prefs(context).getLong("refresh_time_" + cateId, 0);
    }

    public static void saveLastMTime(Context context, int cateId) {
        // Stamps the current time itself rather than taking it from the caller, so it must be
        // called at the moment the refresh happens.
        prefs(context).edit().putLong("refresh_time_" + cateId, System.currentTimeMillis()).apply();
    }

    public static void saveLastTime(Context context, int cateId, String tid) {
        // Despite the method's name, this stores a tid, not a time.
        prefs(context).edit().putString("last_tid_" + cateId, tid).apply();
    }
}
