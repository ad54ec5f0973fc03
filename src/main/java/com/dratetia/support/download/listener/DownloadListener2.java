/*
 * Defines the life-cycle events of a download task, each tied to its DownloadInfo. They cover
 * being added, the steps before and after the transfer, start, progress updates, pause and resume,
 * and the three endings: completed, canceled and failed.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 下载事件监听器. onBefore and onAfter run on the download thread and may throw to fail the task;
 * the others are posted to the thread that initialized the DownloadManager.
 */
public interface DownloadListener2 {

    void onAdded(DownloadInfo info);

    void onBefore(DownloadInfo info) throws TaskControlException;

    void onStarted(DownloadInfo info);

    void onAfter(DownloadInfo info, File file) throws TaskControlException;

    void onCompleted(DownloadInfo info, File file);

    void onCanceled(DownloadInfo info);

    void onFailed(DownloadInfo info, TaskControlException e);

    void onPaused(DownloadInfo info);

    void onResumed(DownloadInfo info);

    void onUpdate(DownloadInfo info, long currentSize, long totalSize);
}
