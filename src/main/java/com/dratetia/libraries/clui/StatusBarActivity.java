/*
 * Base activity that, only when a subclass makes isStatusBarTintEnabled return true, lets its
 * content draw under the status bar. It does this by making the first decor child fit system
 * windows and setting layout-fullscreen UI flags chosen by API level; on API 19–20 it also sets
 * the translucent-status window flag. Separately, on API 23 and up it always tries a reflective
 * call that asks the window for dark status bar text through a vendor-specific LayoutParams class,
 * and ignores the result.
 */
package com.dratetia.libraries.clui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default returns false, so the base class skips this whole block unless a subclass
        // overrides the check.
        if (isStatusBarTintEnabled()) {
            // The decor view's first child holds the activity's content; fitting system windows
            // pads it so the content is not covered by the now see-through bar.
            View rootView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
            if (rootView != null) {
                ViewCompat.setFitsSystemWindows(rootView, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19–20 the bar is made see-through by the translucent-status window flag,
                // and only this branch adds IMMERSIVE_STICKY.
                setRefreshing(true);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // This runs whether or not tinting is enabled, and the boolean result is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarDarkMode(getWindow(), true);
        }
    }

    @TargetApi(19)
    private void setRefreshing(boolean refresh) {
        Window window = getWindow();
        WindowManager.LayoutParams winParam = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (refresh) {
            winParam.flags |= bits;
        } else {
            winParam.flags &= ~bits;
        }
        window.setAttributes(winParam);
    }

    /**
     * 是否开启状态栏染色
     *
     * @return boolean
     */
    protected boolean isStatusBarTintEnabled() {
        // Subclasses return true to turn on the layout changes in onCreate.
        return false;
    }

    // 通过反射设置MIUI状态栏字体颜色
    protected boolean setStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The constant is a static field, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
