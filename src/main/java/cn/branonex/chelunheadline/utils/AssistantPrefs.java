/*
 * Stores boolean flags for other code to read later, in a private SharedPreferences file named by
 * prefName. Every write goes through getPrefs with the application context from AppInitializer.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.chelunheadline.app.AppInitializer;

public class AssistantPrefs {

    public static void setLicensePointRefresh(boolean require) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the caller never waits on storage.
        getPrefs(AppInitializer.getAppContext()).edit().putBoolean("licensepoint_need_refresh", require).apply();
    }

    /**
     * Marks that the signed-in user changed; written like setLicensePointRefresh.
     */
    public static void setUserChanged(boolean changed) {
        getPrefs(AppInitializer.getAppContext()).edit().putBoolean("user_changed", changed).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            context = AppInitializer.getAppContext();
        }
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private static String prefName = "cwz_car_assistant_pre";

}
