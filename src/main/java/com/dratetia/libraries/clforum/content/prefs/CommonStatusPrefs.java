/*
 * Stores boolean status flags in the "dratetia_common_status" preferences file, reading them with
 * a default and writing them synchronously. Every method first swaps a null context for the shared
 * fallback context.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.libraries.clforum.ForumDraftHelper;

/**
 * 通用的一些状态信息
 */
public class CommonStatusPrefs extends BasePreferences {

    public static String PREF_NAME = "dratetia_common_status";

    /**
     * A key that was never stored reads as false.
     */
    public static boolean getBoolean4(Context context, String key) {
        return getBoolean3(context, key, false);
    }

    public static boolean getBoolean3(Context context, String key, boolean def) {
        context = getContext(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    /**
     * This class keeps its own copy of the fallback because the base class version is private and
     * cannot be seen here.
     */
    private static Context getContext(Context context) {
        return context != null ? context : ForumDraftHelper.getCourierClient().getContext();
    }

    /**
     * commit finishes the write before returning, and the returned flag tells whether it reached
     * storage.
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        context = getContext(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

}
