/*
 * Reads string values from a named private SharedPreferences file, substituting a fallback context
 * when the caller passes null.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;

import com.dratetia.libraries.clforum.ForumDraftHelper;

public class BasePreferences {

    /**
     * A null context is replaced by the one from ForumDraftHelper.getCourierClient(), so callers
     * may pass null here.
     */
    private static Context getContext(Context context) {
        return context != null ? context : ForumDraftHelper.getCourierClient().getContext();
    }

    /**
     * 从指定的偏好文件读取字符串
     */
    public static String getString4(String prefFile, Context context, String key, String def) {
        context = getContext(context);
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).getString(key, def);
    }

}
