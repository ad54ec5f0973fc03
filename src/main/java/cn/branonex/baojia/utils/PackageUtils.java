/*
 * Checks through the support library whether notifications are allowed, and opens the system's app
 * details page for a package.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the app may show notifications, and the system page where the user allows them.
 */
public class PackageUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context, String packageName) {
        // The package name goes into a package: URI, which tells the details page which app to
        // show.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }
}
