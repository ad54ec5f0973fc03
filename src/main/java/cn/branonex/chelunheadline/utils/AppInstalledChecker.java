/*
 * Tests for an installed package by asking PackageManager for its info. A NameNotFoundException
 * means the package is absent; any info returned means it is present.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether another app is installed on the device.
 */
public class AppInstalledChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
