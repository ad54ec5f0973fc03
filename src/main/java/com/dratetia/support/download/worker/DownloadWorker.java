/*
 * Contract for a worker that runs one download task with a config and an event dispatcher, where
 * pause and cancel stop it and copy supplies another worker.
 */
package com.dratetia.support.download.worker;

import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadEventDispatcher;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;

/**
 * 下载工作者接口
 */
public interface DownloadWorker {
    DownloadWorker copy();

    void execute(DownloadInfo taskInfo, DownloadConfig downloadConfig,
                 DownloadEventDispatcher callback) throws TaskControlException;
    void pause();
    void cancel();
}
