/*
 * Keeps one draft per series in the private preferences "bj_praise_draft", under "draft_" plus the
 * series id.
 */
package cn.branonex.baojia.utils.praise;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.baojia.BaojiaConfig;

/**
 * The text of a review left unpublished, one per series, kept until it is published or replaced.
 */
public class ReviewDraftStore {

    private static SharedPreferences prefs() {
        return BaojiaConfig.getCourier().getContext().getSharedPreferences("bj_praise_draft", Context.MODE_PRIVATE);
    }

    public static String getDraft(String seriesId) {
        // An empty string means there is no draft; a null id reads and writes the key
        // "draft_null".
        return prefs().getString("draft_" + seriesId, "");
    }

    public static void saveDraft(String seriesId, String draft) {
        prefs().edit().putString("draft_" + seriesId, draft).apply();
    }
}
