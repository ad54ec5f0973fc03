/*
 * Stores a single int, the welcome app code, in the dratetia_common_status preferences file; reads
 * return -1 until a value has been saved.
 */
package cn.branonex.chelunheadline.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonStatusPrefs extends PrefsHelper {
    public static String statusPrefName = "dratetia_common_status";

    public static int getWelcomeAppCode(Context context) {
        return context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE).getInt("welcome_app_code", -1);
    }

    public static boolean putWelcomeAppCode(Context context, int code) {
        SharedPreferences sp = context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("welcome_app_code", code);
        // commit writes synchronously and returns whether the value reached storage.
        return edit.commit();
    }
}
