package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.view.View;

/**
 * 视图操作工具类。
 */
public class ViewUtils {

    /**
     * 获取屏幕宽度。
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 计算视图高度。
     * @param v 视图
     * @return 高度
     */
    public static int measureHeight(View v) {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the result is the view's
        // unconstrained height. The view must be measured before its measured height is read.
        v.measure(0, 0);
        return v.getMeasuredHeight();
    }
}
