/*
 * Provides one process-wide data source that holds no tasks. The instance is created lazily,
 * initialization only sets a flag and dispatches DATA_SOURCE_INITIALIZED on a new thread, and
 * every task list comes back empty.
 */
package com.dratetia.support.download.source;

import com.dratetia.support.download.DownloadEventDispatcher;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.task.TaskEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存数据源 (单例)
 *
 */
public class MemoryDataSource implements DataSource {
    private static volatile MemoryDataSource instance;
    private boolean initialized = false;

    private MemoryDataSource() {
    }

    /**
     * Double-checked locking on the class, together with the volatile field, creates the instance
     * at most once across threads.
     */
    public static MemoryDataSource getInstance() {
        if (instance == null) {
            synchronized (MemoryDataSource.class) {
                if (instance == null)
                    instance = new MemoryDataSource();
            }
        }
        return instance;
    }

    @Override
    public void initialize(final DownloadEventDispatcher callback) {
        Runnable o = new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.dispatchEvent(TaskEvent.DATA_SOURCE_INITIALIZED);
            }
        };
        // Returns at once, and isInitialized stays false until the thread runs, so callers learn
        // of completion only through the dispatched event.
        new Thread(o).start();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public List<DownloadInfo> getWaitingTasks() {
        return new ArrayList<>();
    }

    @Override
    public List<DownloadInfo> getFinishedTasks() {
        return new ArrayList<>();
    }

    @Override
    public List<DownloadInfo> getRunningTasks() {
        return new ArrayList<>();
    }
}
