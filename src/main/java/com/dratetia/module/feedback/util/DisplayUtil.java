/*
 * Pixel helpers for text width and screen width.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;

/**
 * 屏幕与文字尺寸
 */
public class DisplayUtil {

    /**
     * 一个字所占的像素宽度，textSize 为 TextView.getTextSize() 给出的像素值；至少为 1
     */
    public static int convertTextSize(Context context, float textSize) {
        // Rounds the pixel size and keeps it at least 1, so callers can divide by it. For example,
        // 14.6 gives 15 and 0.3 gives 1. The context is not read.
        return Math.max(1, Math.round(textSize));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
