/*
 * Keeps per-category values in the "dratetia_main_pre" preferences file, with one entry per
 * category id. Each key is a base name followed by "_" and the cid, so the M time of category 3 is
 * stored under "main_category_last_m_time_3". Writes use apply, which returns at once and saves in
 * the background.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.libraries.clforum.ForumDraftHelper;

/**
 * 首页分类存储
 */
public class MainCategoryPrefs {

    private static String PREF_FILE = "dratetia_main_pre";
    public static String CATEGORY_LIST_KEY = "main_category_list_json";
    public static String CATEGORY_FIRST_KEY = "main_category_first";
    public static String LAST_R_TIME_KEY = "main_category_last_r_time";
    public static String LAST_M_TIME_KEY = "main_category_last_m_time";
    public static String LAST_TIME_KEY = "MAIN_CATEGORY_LAST_TIME";

    public static String CHEZHU_EXPONENT_KEY = "main_chezhu_exponent";
    public static String CHEZHU_PRIVILEGE_FIRST_KEY = "main_chezhu_privilege_first";
    public static String CHEZHU_LEVEL_KEY = "main_chezhu_level";

    /**
     * Stamps the category with the current wall-clock time in milliseconds.
     */
    public static void saveLastMTime(Context context, int cid) {
        context = getContext(context);
        SharedPreferences pre = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(LAST_M_TIME_KEY + "_" + cid, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 取最后M时间
     */
    public static Long getLastMTime(Context context, int cid) {
        context = getContext(context);
        SharedPreferences pre = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // A category that was never stamped returns 0, which is epoch time rather than null.
        return pre.getLong(LAST_M_TIME_KEY + "_" + cid, 0);
    }

    /**
     * Unlike the M time, this value is kept as the caller's string and not as a number.
     */
    public static void saveLastTime(Context context, int cid, String time) {
        context = getContext(context);
        SharedPreferences pre = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(LAST_TIME_KEY + "_" + cid, time);
        editor.apply();
    }

    private static Context getContext(Context context) {
        return context != null ? context : ForumDraftHelper.getCourierClient().getContext();
    }

}
