/*
 * Shows short or long toasts centred on screen, dropping any call made off the main thread or with
 * a null context.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.app.AppInitializer;

public class ToastUtils {
    /**
     * Calls from any thread but the main looper's return silently without showing anything;
     * offsetInPixels shifts the toast vertically from the centre.
     */
    public static void showToast(Context context, String text, int offsetInPixels) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, offsetInPixels);
            toast.show();
        }
    }

    /**
     * Same as the three-argument form with a fixed 50 px offset.
     */
    public static void showToast(Context context, String text) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 50);
            toast.show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 50);
            toast.show();
        }
    }

    /**
     * Uses the application object from AppInitializer, so it needs no caller context but still
     * only shows on the main thread.
     */
    public static void showToast(String text) {
        ToastUtils.showToast(AppInitializer.getApp(), text);
    }

    /**
     * Inflates widget_toast_dialog_view and replaces the toast's default view with it, showing msg
     * in tips_text with null shown as empty; returns the shown toast, or null without inflating
     * anything when context is null.
     */
    public static Toast showCustomToast(final Context context, String msg) {
        if (null == context) return null;
        Toast toast = null;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.widget_toast_dialog_view, null);
        TextView wordsTextView = (TextView) layout.findViewById(R.id.tips_text);
        wordsTextView.setText(NumberUtils.nullToEmpty(msg));
        toast = Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
        return toast;
    }
}
