/*
 * Gives access to the "location_pref" preferences file, either as the whole SharedPreferences
 * object or as single string reads through BasePreferences.getString4.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 位置信息
 */
public class LocationPrefs extends BasePreferences {

    private static Context getContext(Context context) {
        return context != null ? context : com.dratetia.libraries.clforum.ForumDraftHelper.getCourierClient().getContext();
    }

    public static SharedPreferences getLocationPreferences(Context context) {
        context = getContext(context);
        return context.getSharedPreferences("location_pref", Context.MODE_PRIVATE);
    }

    /**
     * 读取位置偏好中的字符串
     */
    public static String getString5(Context context, String key, String def) {
        // Delegates to the base reader with the file name fixed, and a null context falls back
        // there in the same way as here.
        return getString4("location_pref", context, key, def);
    }

}
