/*
 * Shows a short toast centred on screen. When no context is given it falls back to the context
 * from BaojiaConfig's courier, and with neither it shows nothing.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.branonex.baojia.BaojiaConfig;

/**
 * <b>功能描述：</b>Toast帮助类
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context == null) {
            context = BaojiaConfig.getCourier().getContext();
        }
        if (context != null) {
            
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 50);
            toast.show();
        }
    }
}
