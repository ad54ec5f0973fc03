/*
 * Reads an image description string from the "dratetia_topic_image_describe" preferences file and
 * gives "" when none is stored.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片存储
 */
public class TopicImagePrefs {

    private static String PREF_FILE = "dratetia_topic_image_describe";

    /**
     * 取图像描述
     */
    public static String getImageDescribe(Context context) {
        // There is no null-context fallback here, so context must be non-null.
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return sp.getString("topic_image_describe", "");
    }

}
