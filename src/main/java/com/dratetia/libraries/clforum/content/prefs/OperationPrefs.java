/*
 * Caches operation data as Gson JSON of InfoListResponse objects in the "clforum_operation"
 * preferences file, and pairs each entry with a long timestamp under a matching "_time" key. The
 * public save and get pairs only choose the key. Four private helpers do the reading, writing and
 * JSON conversion. Banner entries add "_" plus a caller key, so several banners can be held side
 * by side. None of these methods replace a null context, so callers must pass a real one.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 运营数据存储
 */
public class OperationPrefs extends BasePreferences {

    /**
     * Every helper opens this file, so renaming it would leave all earlier entries unreachable.
     */
    public static String PREF_FILE = "clforum_operation";

    public static String REFRESH_KEY = "clforum_operation_refresh";
    public static String REFRESH_TIME_KEY = "clforum_operation_refresh_time";

    public static String READ_KEY = "clforum_operation_read";
    public static String READ_TIME_KEY = "clforum_operation_read_time";

    public static String BANNER_KEY = "clforum_operation_banner";
    public static String BANNER_TIME_KEY = "clforum_operation_banner_time";

    public static String DEFAULT_WORD_KEY = "clforum_operation_default_word";
    public static String DEFAULT_WORD_TIME_KEY = "clforum_operation_default_word_time";

    public static String RECOMMEND_WORD_KEY = "clforum_recommend_word";
    public static String RECOMMEND_WORD_TIME_KEY = "clforum_recommend_word_time";

    /**
     * A timestamp that was never stored reads as 0.
     */
    private static long getLong3(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * commit writes synchronously, and the result is false when the write to storage failed.
     */
    private static boolean putLong(Context context, long time, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, time);
        return editor.commit();
    }

    /**
     * A null response is not written and returns false, which leaves any earlier value in place.
     */
    private static boolean putOperationData(Context context, InfoListResponse data, String key) {
        if (null == data) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, new Gson().toJson(data));
            return editor.commit();
        }
    }

    /**
     * Stored JSON is turned back into an InfoListResponse through Gson. A missing or empty string
     * gives null, and Gson exceptions from malformed JSON are not caught here.
     */
    private static InfoListResponse getOperationData(Context context, String key) {
        Gson gson = new Gson();
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String data = preferences.getString(key, null);
        InfoListResponse response = null;
        if (!TextUtils.isEmpty(data)) {
            response = gson.fromJson(data, new TypeToken<InfoListResponse>() {
            }.getType());
        }
        return response;
    }

    /**
     * 保存Banner
     */
    public static boolean saveBanner(Context context, InfoListResponse data, String key) {
        // For a key "home" the data goes under "clforum_operation_banner_home" and its time under
        // "clforum_operation_banner_time_home".
        return putOperationData(context, data, BANNER_KEY + "_" + key);
    }

    public static InfoListResponse getBanner(Context context, String key) {
        return getOperationData(context, BANNER_KEY + "_" + key);
    }

    public static long getBannerTime(Context context, String key) {
        return getLong3(context, BANNER_TIME_KEY + "_" + key);
    }

    public static boolean saveBannerTime(Context context, long time, String key) {
        return putLong(context, time, BANNER_TIME_KEY + "_" + key);
    }

    /**
     * 保存刷新数据
     */
    public static boolean saveRefresh(Context context, InfoListResponse data) {
        return putOperationData(context, data, REFRESH_KEY);
    }

    /**
     * Reads back the object that saveRefresh stored under REFRESH_KEY.
     */
    public static InfoListResponse resolveContext(Context context) {
        return getOperationData(context, REFRESH_KEY);
    }

    public static long getReadTime(Context context) {
        return getLong3(context, READ_TIME_KEY);
    }

    public static boolean saveReadTime(Context context, long time) {
        return putLong(context, time, READ_TIME_KEY);
    }

    /**
     * 保存读
     */
    public static boolean saveRead(Context context, InfoListResponse data) {
        return putOperationData(context, data, READ_KEY);
    }

    public static InfoListResponse getRead(Context context) {
        return getOperationData(context, READ_KEY);
    }

    /**
     * Reads REFRESH_TIME_KEY, the timestamp stored alongside the refresh data, and not
     * READ_TIME_KEY.
     */
    public static long getReadTimeAlt(Context context) {
        return getLong3(context, REFRESH_TIME_KEY);
    }

    /**
     * Writes REFRESH_TIME_KEY and pairs with getReadTimeAlt.
     */
    public static boolean saveReadTimeAlt(Context context, long time) {
        return putLong(context, time, REFRESH_TIME_KEY);
    }


    /**
     * Default-word and recommend-word entries follow the same data-plus-time layout, without a key
     * suffix.
     */
    public static boolean saveDefaultWord(Context context, InfoListResponse data) {
        return putOperationData(context, data, DEFAULT_WORD_KEY);
    }

    /**
     * 取默认词
     */
    public static InfoListResponse getDefaultWord(Context context) {
        return getOperationData(context, DEFAULT_WORD_KEY);
    }

    public static long getDefaultWordTime(Context context) {
        return getLong3(context, DEFAULT_WORD_TIME_KEY);
    }

    public static boolean saveDefaultWordTime(Context context, long time) {
        return putLong(context, time, DEFAULT_WORD_TIME_KEY);
    }

    public static boolean saveRecommendWord(Context context, InfoListResponse data) {
        return putOperationData(context, data, RECOMMEND_WORD_KEY);
    }

    /**
     * 取推荐词
     */
    public static InfoListResponse getRecommendWord(Context context) {
        return getOperationData(context, RECOMMEND_WORD_KEY);
    }

    public static long getRecommendWordTime(Context context) {
        return getLong3(context, RECOMMEND_WORD_TIME_KEY);
    }

    public static boolean saveRecommendWordTime(Context context, long time) {
        return putLong(context, time, RECOMMEND_WORD_TIME_KEY);
    }

}
