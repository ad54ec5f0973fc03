/*
 * Gathers screen size, package version, manifest meta-data, device identifiers and a user-agent
 * string. It also offers small helpers to check for, launch or media-scan with other apps. Lookups
 * against the package manager and system services catch every exception and return "", 0 or false
 * instead of throwing. Only the user agent and the Android id are cached, in static fields that
 * last for the process until reset clears them. Every other value is read again on each call.
 */
package com.dratetia.support.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Screen, app and device facts that the support libraries send with their requests.
 * Values read from the system are cached until {@link #reset(Context)}.
 */
public class ScreenUtils {

    /**
     * Built once from the package name, version name, OS release and model; null means it has not
     * been built yet.
     */
    private static String userAgent;
    /**
     * Cached Android id; null means it has not been looked up yet.
     */
    private static String udid;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return width and height of the screen in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields. A missing package or any other
            // failure yields null, which each caller turns into its own default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 is returned when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                // Meta-data values may be numbers or booleans, so String.valueOf turns, for
                // example, an integer 12 into "12".
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * @return the app's identity, the manifest meta-data "application_identity".
     */
    public static String getAppName(Context context) {
        return getMetaData(context, "application_identity");
    }

    /**
     * @return the distribution channel, the manifest meta-data "UMENG_CHANNEL".
     */
    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getAppChannel(Context context) {
        return getChannel(context);
    }

    /**
     * @return the client UDID: the system's Android id.
     */
    public static String getUdid(Context context) {
        if (udid == null) {
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            // A failed or null read is stored as "", which is not null, so the lookup is not
            // repeated until reset.
            udid = id == null ? "" : id;
        }
        return udid;
    }

    public static String getCudid(Context context) {
        return getUdid(context);
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            // The JVM's http.agent property, when present, is appended after a space.
            String system = System.getProperty("http.agent");
            // For example, package com.example.app at version 1.2 on Android 9, model X, gives
            // "com.example.app/1.2 (Android 9; X)" followed by the system agent.
            userAgent = context.getPackageName() + "/" + getVersionName(context)
                    + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
                    + (system == null ? "" : " " + system);
        }
        return userAgent;
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service, a refused permission and a null id all end in "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context rather than the given one,
            // so it is not tied to an activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters here; NameNotFoundException, or any other
            // failure, means the app is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null for packages without a launch activity; in that case nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the activity be started from a non-activity context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void refreshGallery(Context context, Uri fileUri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
    }

    public static void scanMediaFile(Context context, Uri fileUri) {
        refreshGallery(context, fileUri);
    }

    /**
     * Drops the cached values so that they are read again.
     */
    public static void reset(Context context) {
        // The next getUserAgent and getUdid calls rebuild these values from the system.
        userAgent = null;
        udid = null;
    }
}
