/*
 * Cancels every notification the app has posted and empties Glide's memory cache; the null check
 * skips the first step when the notification service is unavailable.
 */
package cn.branonex.common;

import android.app.NotificationManager;
import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * What the app clears when the user leaves it: its notifications and the images held in memory.
 */
public class AppExit {

    public static void clear(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        Glide.get(context).clearMemory();
    }
}
