/*
 * Holds one download's identity, its url and save folder, together with a mutable file size, sync
 * flag and state. The file path is derived on demand by joining the save folder with a name that
 * the factory's generator makes from the url. equals and hashCode use only the url and save path,
 * so an info stays a stable map or set key while its state and size change.
 */
package com.dratetia.support.download.entity;

import com.dratetia.support.download.DownloadFactory;
import com.dratetia.support.download.task.TaskState;

import java.io.File;

/**
 * 下载任务信息. Two infos are the same task when url and save path are equal; the state is not
 * part of that.
 */
public class DownloadInfo {

    private final String url;
    private final String savePath;
    private long fileSize = 0;
    private boolean synchronous = false;
    /**
     * Volatile so that a state set on one thread is seen by readers on another; it starts at
     * UNKNOWN.
     */
    private volatile TaskState status = TaskState.UNKNOWN;

    public DownloadInfo(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * @return the path of the downloaded file: the save path and the generated file name.
     */
    public String getFilePath() {
        // The generator is fetched anew on each call, so the name depends on whatever the factory
        // returns at that moment.
        return new File(savePath, DownloadFactory.createFileNameGenerator().generate(url)).getPath();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public TaskState getStatus() {
        return status;
    }

    public void setStatus(TaskState status) {
        this.status = status;
    }

    public void setState(TaskState state) {
        setStatus(state);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo other = (DownloadInfo) o;
        return (url == null ? other.url == null : url.equals(other.url))
                && (savePath == null ? other.savePath == null : savePath.equals(other.savePath));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with null counted as 0; an info whose url and save path
        // are both null hashes to 0.
        return 31 * (url == null ? 0 : url.hashCode()) + (savePath == null ? 0 : savePath.hashCode());
    }
}
