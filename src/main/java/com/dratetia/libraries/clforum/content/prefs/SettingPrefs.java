/*
 * Holds user settings in the "setting_config_prefs" file: a first-time flag for changing voice, a
 * voice mode flag and the topic sort type. Each accessor swaps a null context for the fallback
 * context from ForumDraftHelper before opening the file.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.libraries.clforum.ForumDraftHelper;

/**
 * 设置管理
 */
public class SettingPrefs {

    private static String PREF_FILE = "setting_config_prefs";

    private static String VOICE_FIRST_KEY = "setting_change_voice_first";

    private static String OPEN_VOICE_KEY = "setting_open_voice_mode";

    private static Context getContext(Context context) {
        return context != null ? context : ForumDraftHelper.getCourierClient().getContext();
    }

    /**
     * Defaults to true, so it reads as first until setChangeVoiceFirst stores false.
     */
    public static boolean isChangeVoiceFirst(Context context) {
        context = getContext(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        return sp.getBoolean(VOICE_FIRST_KEY, true);
    }

    public static void setChangeVoiceFirst(Context context, boolean first) {
        context = getContext(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VOICE_FIRST_KEY, first);
        // commit writes synchronously, and its success flag is dropped here.
        editor.commit();
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean isOpenVoiceMode(Context context) {
        context = getContext(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(OPEN_VOICE_KEY, false);
    }

    /**
     * 取帖子排序方式
     * @param context 上下文
     * @return 排序类型，默认0
     */
    public static int getTopicSortType(Context context) {
        context = getContext(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // The key string is written out here and again in setTopicSortType, so both places must
        // keep the same spelling.
        return sp.getInt("topic_sort_type", 0);
    }

    /**
     * 设置帖子排序方式
     * @param context 上下文
     * @param type 排序类型
     */
    public static void setTopicSortType(Context context, int type) {
        context = getContext(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Saved with commit, which blocks until the value is written.
        sp.edit().putInt("topic_sort_type", type).commit();
    }

}
