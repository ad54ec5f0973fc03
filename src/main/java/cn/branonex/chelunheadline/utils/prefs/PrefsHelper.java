/*
 * Static get and put helpers for String and boolean values in any named preferences file; each
 * call opens the file by name. The put methods commit synchronously and return whether the write
 * succeeded. A null context is replaced by the application context from AppInitializer.
 */
package cn.branonex.chelunheadline.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.chelunheadline.app.AppInitializer;

public class PrefsHelper {

    public static boolean putString(String prefName, Context context, String key, String text) {
        SharedPreferences sp = getAppContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, text);
        return edit.commit();
    }

    /**
     * The last parameter is the default returned when key is absent, not a value to store.
     */
    public static String getString(String prefName, Context context, String key, String text) {
        return getAppContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, text);
    }

    public static boolean getBoolean(String prefName, Context context, String key, boolean text){
        return getAppContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, text);
    }

    public static boolean putBoolean(String prefName, Context context, String key, boolean text) {
        SharedPreferences sp = getAppContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, text);
        return edit.commit();
    }

    private static Context getAppContext(Context context) {
        return context == null ? AppInitializer.getAppContext() : context;
    }

}
