/*
 * Starts downloading the release link and turns the download manager's callbacks into
 * notifications: percentage updates while running, then a completion notice carrying the file
 * path.
 */
package com.dratetia.support.clupdate;

import android.content.Context;

import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;

import java.io.File;

/**
 * Downloads the new release through the DownloadManager, with its progress in the notification
 * bar, and installs it when done.
 */
class UpdateDownloader {

    public static void startDownload(Context context, final UpdateInfo info) {
        // The listener and the helper capture the application context, so a long download does not
        // keep a finished Activity alive.
        final Context appContext = context.getApplicationContext();
        final String appName = ApkUtils.getAppName(appContext);
        DownloadManager.getInstance().startWithListener(info.releaseLink, new DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo, long complete, long total) {
                // Gives a whole percent; for example, 512 of 2048 bytes gives 25. A total of 0 or
                // less is replaced by 1 so the division never divides by zero.
                int progress = (int) (complete * 100 / (total <= 0 ? 1 : total));
                NotificationHelper.getInstance(appContext).showDownloadProgress(appName,
                        info.versionNumber, downloadInfo.getFilePath(), progress);
            }

            @Override
            public void onComplete(DownloadInfo downloadInfo, File file) {
                // The finished file's path goes with the notice, for the install that starts from
                // the notification.
                NotificationHelper.getInstance(appContext).showDownloadComplete(
                        appContext.getPackageName(), appName, file.getPath());
            }
        });
    }
}
