/*
 * Static helpers for APK files and this app's package: they check that a file parses as an app
 * archive, launch the system installer for it, and read this app's display label. Each call stands
 * alone and keeps no state.
 */
package com.dratetia.support.clupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ApkUtils {

    /**
     * 判断一个压缩包是否是有效的App压缩包
     */
    public static boolean isArchiveValid(Context context, String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("archiveFilePath", apkFilePath);
            // A null result or any exception while parsing both give false, so true only means the
            // package manager could read the archive.
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 安装apk
     */
    public static boolean installApk(Context context, String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(apkFilePath);
        // A missing path, a directory or an empty file returns false and starts nothing. True only
        // means the installer screen was launched, not that the install worked.
        if (apkfile != null && apkfile.exists()
                && apkfile.isFile() && apkfile.length() > 0) {
            intent.setDataAndType(Uri.parse("file://" + apkFilePath),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may be an application or service context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, the empty string is returned.
            return appName;
        }
        appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }
}
