/*
 * Keeps a debug city code and environment number in the headline_debug_pref file. saveCityAndEnv
 * writes both in one commit, and the getters read them back, returning null or a caller-supplied
 * default when nothing is stored. A null context falls back to the application context.
 */
package cn.branonex.chelunheadline.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.chelunheadline.app.AppInitializer;

public class DebugPrefs {

    public static void saveCityAndEnv(Context ctx, String cityCode, int env) {

        SharedPreferences sp = getDebugPrefs(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("city_code", cityCode);
        editor.putInt("env", env);
        editor.commit();
    }


    public static String getCityCode(Context context) {

        SharedPreferences sp = getDebugPrefs(context);
        return sp.getString("city_code", null);
    }


    public static int getEnv(Context context, int defaultEnv) {

        SharedPreferences sp = getDebugPrefs(context);
        // defaultEnv is returned only when no env has ever been saved.
        return sp.getInt("env", defaultEnv);
    }

    private static SharedPreferences getDebugPrefs(Context context) {

        Context ctx = context == null ? AppInitializer.getAppContext() : context;
        return ctx.getSharedPreferences("headline_debug_pref", Context.MODE_PRIVATE);
    }
}
