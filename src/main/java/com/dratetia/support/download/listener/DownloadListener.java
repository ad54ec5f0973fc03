/*
 * Turns the DownloadListener2 contract into no-op hooks. onAdded, onBefore, onAfter, onPaused and
 * onResumed do nothing, while the started, progress, completed, canceled and failed events are
 * forwarded to their named hooks in a fixed order. A subclass that overrides a forwarding method,
 * such as onCompleted, stops its alias hooks from running unless it calls super.
 */
package com.dratetia.support.download.listener;

import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * A {@link DownloadListener2} for the callers, which override only the callbacks they need. Each
 * event is handed to the callbacks under the names the callers use for it: start (onLoadingStarted),
 * progress (onProgress), completion (onComplete, onSuccess, onLoadingComplete), failure (onError,
 * onFailure, onLoadingFailed) and cancel (onCancel, onLoadingCancelled).
 */
public abstract class DownloadListener implements DownloadListener2 {

    @Override
    public void onAdded(DownloadInfo info) {
    }

    @Override
    public void onBefore(DownloadInfo info) throws TaskControlException {
    }

    @Override
    public void onStarted(DownloadInfo info) {
        onLoadingStarted(info);
    }

    @Override
    public void onAfter(DownloadInfo info, File file) throws TaskControlException {
    }

    @Override
    public void onCompleted(DownloadInfo info, File file) {
        // The three hooks run in this order with the same arguments; if one throws, the hooks
        // after it are not called.
        onComplete(info, file);
        onSuccess(info, file);
        onLoadingComplete(info, file);
    }

    @Override
    public void onCanceled(DownloadInfo info) {
        onCancel(info);
        onLoadingCancelled(info);
    }

    @Override
    public void onFailed(DownloadInfo info, TaskControlException e) {
        onError(info, e);
        onFailure(info, e);
        onLoadingFailed(info, e);
    }

    @Override
    public void onPaused(DownloadInfo info) {
    }

    @Override
    public void onResumed(DownloadInfo info) {
    }

    @Override
    public void onUpdate(DownloadInfo info, long currentSize, long totalSize) {
        // currentSize and totalSize are passed through unchanged as complete and total.
        onProgress(info, currentSize, totalSize);
    }

    public void onLoadingStarted(DownloadInfo info) {
    }

    public void onProgress(DownloadInfo info, long complete, long total) {
    }

    public void onComplete(DownloadInfo info, File file) {
    }

    public void onSuccess(DownloadInfo info, File file) {
    }

    public void onLoadingComplete(DownloadInfo info, File file) {
    }

    public void onError(DownloadInfo info, TaskControlException e) {
    }

    public void onFailure(DownloadInfo info, TaskControlException e) {
    }

    public void onLoadingFailed(DownloadInfo info, TaskControlException e) {
    }

    public void onCancel(DownloadInfo info) {
    }

    public void onLoadingCancelled(DownloadInfo info) {
    }
}
