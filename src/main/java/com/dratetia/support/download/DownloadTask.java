/*
 * Runs one download as a Runnable and reports its progress through the DownloadEventDispatcher in
 * a fixed order: BEFORE, START, the worker's execute(), AFTER and COMPLETE. Between steps it
 * rechecks the canceled and paused flags and stops without further events once either is set.
 * cancel() and pause() set the flag, stop the worker and dispatch CANCEL or PAUSE themselves. Each
 * task works on its own copy of the configured worker.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.task.TaskEvent;
import com.dratetia.support.download.worker.DownloadWorker;

import java.io.File;

/**
 * 下载工作
 */
public final class DownloadTask implements Runnable {
    /**
     * 该任务是否被取消
     */
    private boolean canceled = false;
    /**
     * 该任务是否被暂停
     */
    private boolean paused = false;
    /**
     * 任务相关信息
     */
    private final DownloadInfo info;
    /**
     * 参数配置
     */
    private final DownloadConfig config;
    /**
     * 下载工作者
     */
    private final DownloadWorker downloader;
    /**
     * 事件分发器
     */
    private DownloadEventDispatcher listener;

    public DownloadTask(DownloadInfo newTask, DownloadConfig newConfig, DownloadEventDispatcher newListener) {
        info = newTask;
        config = newConfig;
        listener = newListener;
        // copy() gives each task its own worker, so pausing or canceling one task reaches only
        // that task's worker.
        downloader = newConfig.taskStore.copy();
    }

    @Override
    public void run() {
        if (canceled || paused) {
            return;
        }

        notifyBefore();
        if (canceled || paused) {
            return;
        }

        notifyStarted();
        if (canceled || paused) {
            return;
        }

        // A TaskControlException from the worker becomes a FAIL event and ends the run without
        // AFTER or COMPLETE; other exceptions are not caught here.
        try {
            downloader.execute(info, config, listener);
        } catch (TaskControlException ex) {
            notifyFailed(ex);
            return;
        }
        if (canceled || paused) {
            return;
        }

        notifyAfter();
        if (canceled || paused) {
            return;
        }

        notifyCompleted();
    }

    /**
     * 取消该下载任务
     */
    public void cancel() {
        // The flag is set before the worker is stopped, so run() returns at its next check. The
        // CANCEL event is sent from the calling thread even if run() has not started yet.
        canceled = true;
        downloader.cancel();
        notifyCanceled();
    }

    /**
     * 暂停该下载任务
     */
    public void pause() {
        paused = true;
        downloader.pause();
        notifyPaused();
    }

    // ##############################################################
    // 以下方法用于分发任务事件
    // ##############################################################
    private void notifyPaused() {
        listener.dispatchEvent(TaskEvent.PAUSE, info);
    }

    private void notifyCanceled() {
        listener.dispatchEvent(TaskEvent.CANCEL, info);
    }

    private void notifyFailed(TaskControlException ex) {
        listener.dispatchEvent(TaskEvent.FAIL, info, ex);
    }

    private void notifyCompleted() {
        // The reported file is the task's own save path joined with the generator's name for the
        // url, the same path that AFTER reports.
        listener.dispatchEvent(TaskEvent.COMPLETE, info, new File(info.getSavePath(),
                config.getFileNameGenerator().generate(info.getUrl())));
    }

    private void notifyStarted() {
        listener.dispatchEvent(TaskEvent.START, info);
    }

    private void notifyBefore() {
        listener.dispatchEvent(TaskEvent.BEFORE, info);
    }

    private void notifyAfter() {
        listener.dispatchEvent(TaskEvent.AFTER, info, new File(info.getSavePath(),
                config.getFileNameGenerator().generate(info.getUrl())));
    }
}
