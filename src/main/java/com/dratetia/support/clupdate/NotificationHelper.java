/*
 * Shows one download notification per package name and updates it from a progress bar to a
 * finished or installed state, starting the installer when a download completes. A single shared
 * instance keeps a builder and a notification id for each package, so later calls update the first
 * call's notification instead of posting new ones. showDownloadProgress must run first for a
 * package, because the complete and success calls only change notifications it registered. Those
 * calls look the notification up by whatever package name the caller passes.
 */
package com.dratetia.support.clupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理文件下载通知栏提醒
 */
class NotificationHelper {

    /**
     * This is the next id to hand out. It starts at 1 and grows by one per new package, so the
     * first package gets 1 and the second gets 2.
     */
    private int notificationId = 1;

    /**
     * Builders and ids use the same package-name keys, and both are written together only when a
     * notification is first created.
     */
    private Map<String, NotificationCompat.Builder> notifications;
    private Map<String, Integer> notificationIds;
    private static NotificationHelper instance = null;
    private NotificationManager notificationManager;
    private Context context;

    public static NotificationHelper getInstance(Context context) {
        // The first caller's context is kept for the life of the instance, and later contexts are
        // ignored.
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new HashMap<String, NotificationCompat.Builder>();
        notificationIds = new HashMap<String, Integer>();
    }

    /**
     * 显示下载进度
     */
    public void showDownloadProgress(String appName, String notificationText, String apkFilePath, int progress) {
        // Progress is always keyed by this app's own package, whatever apkFilePath is.
        String packageName = context.getPackageName();
        if (notifications.containsKey(packageName)) {
            NotificationCompat.Builder builder = notifications.get(packageName);
            // Progress runs from 0 to 100, so a value of 40 shows a bar 40 percent full.
            builder.setProgress(100, progress, false).setContentText(notificationText).setContentTitle(appName);
            notificationManager.notify(packageName, notificationIds.get(packageName), builder.build());
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                Drawable drawable = packageManager.getApplicationIcon(context.getPackageName());

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                Intent i = new Intent(context.getApplicationContext(), NotificationBroadcastReceiver.class);
                i.setAction("notificationClick");
                i.putExtra("filePath", apkFilePath);
                // Tapping the notification sends a broadcast to NotificationBroadcastReceiver that
                // carries the APK path.
                PendingIntent pt = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, 0);
                builder.setContentText(notificationText).setContentTitle(appName).setSmallIcon(R.drawable.clupdate_translate).setLargeIcon(toBitmap(drawable)).setContentIntent(pt).setProgress(100, progress, false);
                notificationManager.notify(packageName, notificationId, builder.build());

                notifications.put(packageName, builder);
                notificationIds.put(packageName, notificationId);
                notificationId++;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示下载完成
     */
    public void showDownloadComplete(String packageName, String appName, String apkFilePath) {
        if (notifications.containsKey(packageName)) {
            NotificationCompat.Builder builder = notifications.get(packageName);
            builder.setContentTitle(appName + "下载完成");
            builder.setContentText("点击安装");
            builder.setAutoCancel(true);

            notificationManager.notify(packageName, notificationIds.get(packageName), builder.build());
        }
        // The installer is started even when no notification was registered for the package.
        ApkUtils.installApk(context, apkFilePath);
    }

    /**
     * 显示安装成功
     */
    public void showInstallSuccess(String packageName, String appName) {
        if (notifications.containsKey(packageName)) {
            NotificationCompat.Builder builder = notifications.get(packageName);
            builder.setContentTitle(appName);
            builder.setContentText("安装成功");
            builder.setAutoCancel(true);

            notificationManager.notify(packageName, notificationIds.get(packageName), builder.build());
        }
    }

    /**
     * 安装APK
     */
    public void installApk(String apkFilePath) {
        // Unlike showDownloadComplete, this path only launches the installer for files the package
        // manager can parse.
        if (ApkUtils.isArchiveValid(context, apkFilePath)) {
            ApkUtils.installApk(context, apkFilePath);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and a bitmap needs at least 1x1, so each
        // side is raised to at least 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
