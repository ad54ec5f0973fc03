/*
 * Static holder for shared forum state: a string lookup map and one ReplyDraftDao that is created
 * on first use and then reused by every later caller.
 */
package com.dratetia.libraries.clforum;

import android.text.TextUtils;

import com.dratetia.libraries.clforum.db.ReplyDraftDao;
import com.dratetia.support.courier.AppConfig;
import com.dratetia.support.courier.Courier;

import java.util.HashMap;
import java.util.Map;

public class ForumDraftHelper {
    private static ReplyDraftDao draftStore;

    public static String cachedUid = null;
    public static Map<String, String> valueMap = new HashMap<>();
    public static int version = 0;

    public static String lookupValue(String key) {
        // A null or empty key returns null without touching the map.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return valueMap.get(key);
    }

    public static AppConfig getCourierClient() {
        return Courier.getInstance().getAppConfig();
    }

    public static ReplyDraftDao getDraftStore() {
        // The store is built lazily from the context of the courier app config.
        if (draftStore == null) {
            draftStore = new ReplyDraftDao(getCourierClient().getContext());
        }
        return draftStore;
    }
}
