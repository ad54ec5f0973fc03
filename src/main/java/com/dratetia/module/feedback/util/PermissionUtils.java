/*
 * Wraps runtime permission checks and requests. hasPermissions and getDeniedPermissions check each
 * name with ContextCompat, and requestDeniedPermissions uses getDeniedPermissions to decide
 * whether to call requestPermissions. An empty permission list is logged as an error rather than
 * checked or requested.
 */
package com.dratetia.module.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dratetia.support.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    /**
     * Stops at the first permission not granted, so true needs every listed one granted; an empty
     * list returns false rather than true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions.length > 0) {
            for (String permission : permissions) {
                int hasPermission = ContextCompat.checkSelfPermission(context, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.d("no permission: " + permission);
                    return false;
                }
            }
            return true;
        }

        DebugLog.e("WTF! no permission?");
        return false;

    }

    /**
     *
     * @param context 上下文
     * @param permissions 权限列表
     * @return 未获取到的权限列表
     */
    public static List<String>  getDeniedPermissions(Context context, String... permissions) {
        // Stays null for an empty input, so callers must tell null (nothing asked) apart from an
        // empty list (all granted).
        List<String> deniedPermiss = null;
        if (permissions.length > 0) {
            deniedPermiss = new ArrayList<>();

            for (String permission : permissions) {
                int hasPermission = ContextCompat.checkSelfPermission(context, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    deniedPermiss.add(permission);
                }
            }
        } else {
            DebugLog.e("WTF! no permission?");
        }

        return deniedPermiss;
    }

    public static void requestPermissions(Activity activity, int requestCode,String... permissions) {
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            DebugLog.e("WTF! no permission?");
        }
    }

    /**
     * @description 若有未获取的权限，则请求全部权限
     */
    public static void requestDeniedPermissions(Activity activity, int requestCode,String... permissions) {
        List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            // Once any permission is missing, this requests the whole list, granted ones included;
            // the answer reaches the activity's onRequestPermissionsResult with requestCode.
            requestPermissions(activity,requestCode,permissions);
        }
    }
}
