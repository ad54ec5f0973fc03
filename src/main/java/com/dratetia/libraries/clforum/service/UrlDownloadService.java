/*
 * Downloads files by URL in a background service and reports each one in its own notification.
 * onStartCommand reads the URL, title and cancel flag from the start intent, records the URL in
 * pendingUrls and hands a DownloadTask to a background thread. The task posts an ongoing
 * notification and runs the download through DownloadManager with a listener. The listener updates
 * the notification, removes the URL from pendingUrls when the download finishes or fails, and
 * stops the service once no URLs remain. Tapping a running download's notification sends a cancel
 * intent back to onStartCommand; tapping a finished one opens the file with the package-archive
 * view action.
 */
package com.dratetia.libraries.clforum.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratetia.libraries.clforum.R;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class UrlDownloadService extends Service {

    private NotificationManager notificationManager;
    /**
     * Last URL received by a start request, including a duplicate one. Cancel requests without
     * their own URL fall back to it, and cancelling is skipped while it is still null.
     */
    private String currentUrl;
    private Context context;
    /**
     * URLs being downloaded, used to refuse duplicates and to decide when to stop. It is a Vector
     * so that each single call is synchronized, since it is changed both here and from the
     * download listener.
     */
    private Vector<String> pendingUrls = new Vector<>();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
        }
        if (intent != null) {
            boolean cancelDownload = intent.getBooleanExtra("extra_cancel", false);
            String url = intent.getStringExtra("extra_url");
            String title = intent.getStringExtra("extra_title");

            // For a start request, a duplicate URL only shows a toast. Otherwise the URL is
            // registered before its task runs, so an immediate repeat request is caught.
            if (!cancelDownload && !TextUtils.isEmpty(url)) {
                currentUrl = url;
                if (pendingUrls.contains(url)) {
                    Toast.makeText(this, R.string.clforum_downloading, Toast.LENGTH_LONG).show();
                    return super.onStartCommand(intent, flags, startId);
                }
                pendingUrls.add(url);
                // The executor is chosen by API level; either way the download runs off the main
                // thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new DownloadTask().prepare(url, title));
                } else {
                    new Thread(new DownloadTask().prepare(url, title)).start();
                }
            }
            // The URL carried by the intent wins, so a notification's cancel intent stops its own
            // download; otherwise the last started URL is used. The notification id is the URL's
            // hashCode, the same value DownloadTask uses as notifyId.
            if (cancelDownload && !TextUtils.isEmpty(currentUrl)) {
                String target = TextUtils.isEmpty(url) ? currentUrl : url;
                DownloadManager.getInstance().cancelUrl(target);
                pendingUrls.remove(target);
                notificationManager.cancel(target.hashCode());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when the file's first four bytes equal one of the two signature arrays. A
     * null file, a directory, a file shorter than four bytes or an IOException all give false, and
     * the stream is closed in every case.
     */
    public static boolean isZipFile(File f) {
        if (f == null) return false;
        if (f.isDirectory()) return false;
        boolean isZipFile = false;
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            byte[] buffer = new byte[4];
            int readCount = is.read(buffer, 0, 4);
            if (readCount == 4) {
                isZipFile = (Arrays.equals(LOCAL_HEADER_SIGNATURE, buffer)
                        || Arrays.equals(END_RECORD_SIGNATURE, buffer));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return isZipFile;
    }

    /*
    下载任务
     */
    private class DownloadTask implements Runnable {

        /**
         * Last percentage pushed to the notification. Starting at -1 means the first post happens
         * once progress reaches 2.
         */
        private int lastProgress = -1;
        /**
         * Derived from the URL's hashCode so that onStartCommand can cancel the same notification
         * from the URL alone.
         */
        private int notifyId;
        private String url, title;

        /**
         * Must be called before run. It returns this, so the task can be built and submitted in
         * one expression.
         */
        public Runnable prepare(String url, String title) {
            this.url = url;
            this.notifyId = url.hashCode();
            this.title = title;
            return this;
        }

        @Override
        public void run() {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.clforum_icon_no_order));
            builder.setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.clforum_umeng_push_notification_default_small_icon)
                    .setTicker(getString(R.string.clforum_start_download))
                    .setContentText(getString(R.string.clforum_download_default_title) + "(点击取消)");
            if (!TextUtils.isEmpty(title)) builder.setContentTitle(title);
            Intent cancel = new Intent(context, UrlDownloadService.class);
            cancel.putExtra("extra_cancel", true);
            cancel.putExtra("extra_url", url);
            // The notification id is also the PendingIntent request code. PendingIntents that
            // differ only in their extras count as the same one, so the distinct request code
            // keeps each download's cancel intent separate, and FLAG_UPDATE_CURRENT refreshes its
            // extras.
            builder.setContentIntent(PendingIntent.getService(context, notifyId, cancel, PendingIntent.FLAG_UPDATE_CURRENT));
            // The bar stays indeterminate until the first progress callback.
            builder.setProgress(100, 0, true);
            notificationManager.notify(notifyId, builder.build());

            DownloadManager.getInstance().startWithListener(url, new DownloadListener() {
                @Override
                public void onComplete(DownloadInfo downloadInfo, File file) {

                    try {
                        String cmd = "chmod 644 " + downloadInfo.getFilePath();
                        Runtime.getRuntime().exec(cmd);
                    } catch (IOException e) {
                    }

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                    // The installer is launched right away only when the file starts with a zip
                    // signature and some activity can handle the intent. The notification below
                    // gets the same intent either way.
                    if (UrlDownloadService.this.isZipFile(file)) {
                        if (installIntent.resolveActivity(getPackageManager()) != null)
                            startActivity(installIntent);
                    }

                    PendingIntent pending = PendingIntent.getActivity(UrlDownloadService.this.context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setProgress(100, 100, false);
                    builder.setContentText("下载完成");
                    builder.setOngoing(false);
                    builder.setContentIntent(pending);
                    notificationManager.notify(notifyId, builder.build());
                    // Removing the URL frees it for a new request; the service stops only when
                    // this was the last active download.
                    pendingUrls.remove(url);
                    if (pendingUrls.isEmpty()) {
                        stopSelf();
                    }
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo, long complete, long total) {
                    // Percentage of bytes received, truncated by integer division: 512 of 2048
                    // gives 25. A total of zero is divided as 1, so progress then equals
                    // complete*100.
                    int progress = (int) ((complete * 100) / (total == 0 ? 1 : total)); // Total maybe 0
                    builder.setProgress(100, progress, false);
                    // Posting only on jumps of more than 2 points, or at 100, limits notification
                    // updates: from 10, a value of 12 is not posted but 13 is. The value is still
                    // stored in the builder either way.
                    if (progress - lastProgress > 2 || progress >= 100) {
                        notificationManager.notify(notifyId, builder.build());
                        lastProgress = progress;
                    }
                }

                @Override
                public void onError(DownloadInfo downloadInfo, TaskControlException e) {
                    // A failure leaves a notification the user can dismiss, with an indeterminate
                    // bar, and frees the URL so it can be requested again.
                    builder.setContentText("下载失败, 请重试");
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    builder.setProgress(100, 0, true);
                    notificationManager.notify(notifyId, builder.build());
                    pendingUrls.remove(url);
                    if (pendingUrls.isEmpty()) {
                        stopSelf();
                    }
                }
            });
        }
    }

    /**
     * First four bytes that isZipFile accepts as a zip file.
     */
    private static byte[] LOCAL_HEADER_SIGNATURE = {80, 75, 03, 04};
    private static byte[] END_RECORD_SIGNATURE = {80, 75, 05, 06};
}
