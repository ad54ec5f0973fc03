/*
 * Reads and writes long timestamps in a private SharedPreferences file named by PREFS_NAME. Each
 * accessor first swaps a null context for the application context from AppInitializer, so callers
 * without a context still reach the same file.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.chelunheadline.app.AppInitializer;

public class ConfigPrefs {

    private static String PREFS_NAME = "setting_config_prefs";


    private static String refreshServerUpdateTimeKey = "refresh_car_type_server_updatetime";

    private static String refreshCarTypeTimeKey = "refresh_car_type_time";
    private static String voiceModeKey = "setting_open_voice_mode";
    private static String voiceFirstKey = "setting_change_voice_first";
    /**
     * Returns 0 when the key has never been written.
     */
    public static long getRefreshServerUpdateTime(Context context) {
        Context gContext = resolveContext(context);
        SharedPreferences sharedPreferences = gContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(refreshServerUpdateTimeKey, 0);
    }


    /**
     * Writes with commit, which blocks until the value is stored; the Long is unboxed, so a null
     * time throws NullPointerException.
     */
    public static void setRefreshCarTypeTime(Context context, Long time) {
        Context gContext = resolveContext(context);
        SharedPreferences sharedPreferences = gContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(refreshCarTypeTimeKey, time);
        editor.commit();
    }

    public static void setRefreshServerUpdateTime(Context context, Long time) {
        Context gContext = resolveContext(context);
        SharedPreferences sharedPreferences = gContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(refreshServerUpdateTimeKey, time);
        // apply returns at once and writes in the background, unlike the commit used for the car
        // type time.
        editor.apply();
    }
    private static Context resolveContext(Context context) {
        if (context == null) {
            return AppInitializer.getAppContext();
        }
        return context;
    }

}
