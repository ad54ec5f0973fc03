/*
 * Shows a short toast centred 50 pixels below the middle, using the Courier app context when
 * context is null and showing nothing if that is null too.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dratetia.support.courier.Courier;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context == null) {
            context = Courier.getInstance().getAppConfig().getContext();
        }

        if (context != null) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 50);
            toast.show();
        }
    }
}
