/*
 * Shows short, centered toasts. When no context is given, they fall back to the context held by
 * ForumDraftHelper's client, and return silently if that is null too. Offsets are in pixels from
 * the center.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dratetia.libraries.clforum.ForumDraftHelper;

/**
 * <p>
 * 统一弹出提示
 */
public class ToastUtils {

	/**
	 * @param context
	 * @param toastContent
	 * @param yOffset 相对于 Gravity.CENTER 的偏移量
	 */
	public static void showToast(Context context, String toastContent, int yOffset) {

		if (context == null) {
			// getCourierClient() is dereferenced directly, so this fallback requires that client
			// to exist.
			context = ForumDraftHelper.getCourierClient().getContext();
		}
		if (context == null) {
			return;
		}

		Toast toast = Toast.makeText(context, toastContent, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.show();
	}

	public static void showToastNearTop(Context context, String toastContent) {
		if (context == null) {
			context = ForumDraftHelper.getCourierClient().getContext();
		}
		if (context == null) {
			return;
		}

		Toast toast = Toast.makeText(context, toastContent, Toast.LENGTH_SHORT);
		// Centered with a fixed 50 pixel downward offset, the same as showToast(context, text,
		// 50).
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}

    /**
     * Always uses the fallback context and shows nothing when the client's context is null.
     */
    public static void showToastDefault(String toastContent) {
        Context context = ForumDraftHelper.getCourierClient().getContext();
        showToastNearTop(context, toastContent);
    }

}
