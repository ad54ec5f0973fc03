/*
 * Process-wide entry point that takes start, pause, cancel and status requests and forwards them
 * to a single TaskScheduler. init() must run first: it wires a DownloadEventDispatcher and the
 * scheduler to each other and then starts initializing the configured data source. Start, pause
 * and cancel requests that arrive before the data source is initialized are held in
 * pendingActions, and a background thread replays them once it is ready. The url-based helpers
 * build a DownloadInfo from the url and the configured save path, and restoreTasks() loads the
 * recorded tasks from the data source into the scheduler's collections.
 */
package com.dratetia.support.download;

import android.text.TextUtils;
import android.util.Pair;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.listener.DownloadListener2;
import com.dratetia.support.download.source.DataSource;
import com.dratetia.support.download.task.TaskAction;
import com.dratetia.support.download.task.TaskEvent;
import com.dratetia.support.download.task.TaskState;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 维护下载状态
 */
public class DownloadManager {
    /**
     * 单例模式实例
     */
    private static volatile DownloadManager instance;
    /**
     * 参数配置
     */
    private DownloadConfig config;
    /**
     * 下载事件分发器
     */
    private DownloadEventDispatcher listener;
    /**
     * 任务调度器
     */
    private TaskScheduler scheduler;
    /**
     * 数据源
     */
    private DataSource dataSource;
    /**
     * 初始化完成前，用户请求的待办操作
     */
    private BlockingQueue<Pair<DownloadInfo, TaskAction>> pendingActions;
    /**
     * 数据源初始化完成前有待办操作时开启，用于执行待办操作
     */
    private Thread workerThread;

    /**
     * No configuration is set yet, so every method that calls checkInitialized() throws until
     * init() has run.
     */
    protected DownloadManager() {
        pendingActions = new LinkedBlockingQueue<>();
        workerThread = null;
    }

    /**
     * 获取单例模式的实例
     *
     * @return 实例的引用
     */
    public static DownloadManager getInstance() {
        // Double-checked locking: because the field is volatile, threads that skip the lock on the
        // first check see the instance that was built inside the lock.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化
     *
     * @param newConfig 参数配置
     */
    public synchronized void init(DownloadConfig newConfig) {
        if (newConfig == null) {
            throw new NullPointerException("DownloadManager can not be initialized with null");
        }
        // Only the first non-null config is applied; later calls are ignored apart from a warning.
        if (config == null) {
            DownloadLogger.info("initialized DownloadManager with configuration");
            config = newConfig;

            dataSource = newConfig.recordStore;
            listener = new DownloadEventDispatcher();
            scheduler = new TaskScheduler(newConfig);
            // The two-way wiring is finished before dataSource.initialize() receives the
            // dispatcher, so anything dispatched during initialization finds the scheduler in
            // place.
            listener.setStorage(scheduler);
            scheduler.setListener(listener);

            dataSource.initialize(listener);

        } else {
            DownloadLogger.warn("Try to initialized DownloadManager which has been initialized. " +
                    "To re-init DownloadManager with new configuration call DownloaderManager.destroy() at first.");
        }
    }

    /**
     * 开始下载任务
     *
     * @param newTask 下载任务信息
     */
    public void start(DownloadInfo newTask) {
        checkInitialized();

        // A DownloadInfo is valid when both its url and its save path are non-empty; newTask
        // itself must not be null.
        if (!isValid(newTask)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return;
        }

        // While the data source is not ready the request is queued; the worker thread later calls
        // start() again, and that call then takes the else branch.
        if (!dataSource.isInitialized()) {
            enqueueAction(newTask, TaskAction.START);
        } else {
            scheduler.start2(newTask);
        }
    }


    public void startWithListener(String targetUrl, DownloadListener2 userListener) {
        // Requires init() to have run, since config is read here. The listener is registered for
        // this DownloadInfo before the start request is made, and nothing is started when
        // userListener is null.
        DownloadInfo downloadInfo = new DownloadInfo(targetUrl, config.savePath);

        if (!registerSingleListener(downloadInfo, userListener)) {
            DownloadLogger.warn("downloadingListener is null");
        } else {
            start(downloadInfo);
        }
    }

    /**
     * 下载文件url指向的文件，下载完成保存在config.savePath中
     *
     * @param targetUrl url
     */
    public void startUrl(String targetUrl) {
        DownloadInfo downloadInfo = new DownloadInfo(targetUrl, config.savePath);
        start(downloadInfo);
    }

    /**
     * 暂停下载任务
     *
     * @param newTask 下载任务信息
     */
    public void pause(DownloadInfo newTask) {
        checkInitialized();
        if (!isValid(newTask)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return;
        }

        // Same queueing rule as start(): the pause is replayed once the data source is
        // initialized.
        if (!dataSource.isInitialized()) {
            enqueueAction(newTask, TaskAction.PAUSE);
        } else {
            scheduler.pause(newTask);
        }
    }

    /**
     * 取消下载任务
     *
     * @param newTask 下载任务信息
     */
    public void cancel(DownloadInfo newTask) {
        checkInitialized();

        if (!isValid(newTask)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return;
        }
        if (!dataSource.isInitialized()) {
            enqueueAction(newTask, TaskAction.CANCEL);
        } else {
            scheduler.cancel(newTask);
        }
    }

    /**
     * 取消下载任务
     *
     * @param targetUrl 下载地址
     */
    public void cancelUrl(String targetUrl) {
        DownloadInfo downloadInfo = new DownloadInfo(targetUrl, config.getSavePath());
        cancel(downloadInfo);
    }

    /**
     * 查询下载任务的状态
     *
     * @param newTask 下载任务信息
     */
    public TaskState getStatus(DownloadInfo newTask) {
        // Unlike start, pause and cancel, a status query is never queued; it reaches the scheduler
        // even while the data source is still initializing.
        checkInitialized();

        if (!isValid(newTask)) {
            DownloadLogger.warn("url and savePath must not be null or empty");
            return TaskState.UNKNOWN;
        }

        return scheduler.getStatus(newTask);
    }

    /**
     * 查询下载任务的状态
     *
     * @param targetUrl 下载地址
     */
    public TaskState getStatusUrl(String targetUrl) {
        DownloadInfo downloadInfo = new DownloadInfo(targetUrl, config.getSavePath());
        return getStatus(downloadInfo);
    }

    /**
     * 注册全局下载事件监听器
     *
     * @param userListener 下载事件监听器
     */
    public boolean registerGlobalListener(DownloadListener2 userListener) {
        if (userListener == null) {
            DownloadLogger.warn("downloadingListener is null");
            return false;
        }

        // Registration travels through the dispatcher as an event rather than as a direct call.
        listener.dispatchEvent(TaskEvent.REGISTER_GLOBAL, userListener);

        return true;
    }

    /**
     * 注册单个任务的下载事件监听器
     *
     * @param userListener 下载事件监听器
     */
    public boolean registerSingleListener(DownloadInfo newTask, DownloadListener2 userListener) {
        if (!isValid(newTask)) {
            DownloadLogger.warn("url and savePath must not be null or empty");
            return false;
        } else if (userListener == null) {
            DownloadLogger.warn("downloadingListener is null");
            return false;
        }

        // The single-task listener is bound by passing both the task and the listener with
        // REGISTER_SINGLE.
        listener.dispatchEvent(TaskEvent.REGISTER_SINGLE, newTask, userListener);

        return true;
    }

    /**
     * 取消监听下载事件
     *
     * @param userListener 下载事件监听器
     */
    public boolean unregisterGlobalListener(DownloadListener2 userListener) {
        if (userListener == null) {
            DownloadLogger.warn("downloadingListener is null");
            return false;
        }
        listener.dispatchEvent(TaskEvent.UNREGISTER_GLOBAL, userListener);

        return true;
    }

    /**
     * 检查初始化与否
     */
    private void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("DownloadManager must be initialized with configuration before using it");
        }
    }

    /**
     * 检查下载参数是否合法
     */
    private boolean isValid(DownloadInfo newTask) {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a null url or save path
        // is rejected too.
        return !TextUtils.isEmpty(newTask.getUrl()) && !TextUtils.isEmpty(newTask.getSavePath());
    }

    /**
     * 数据源初始化完成前，将操作加入待办队列，并在初始化完成后执行
     *
     * @param newTask 下载任务信息
     * @param action  操作，可选用参数类型为 {@link TaskAction}
     */
    private void enqueueAction(DownloadInfo newTask, TaskAction action) {
        // Duplicates are detected by identity: the same DownloadInfo object with the same action
        // is queued only once, but an equal copy, or a different action on the same object, is
        // queued again.
        boolean needEnqueue = true;
        for (Pair<DownloadInfo, TaskAction> pair : pendingActions) {
            if (pair.first == newTask && pair.second == action) {
                needEnqueue = false;
                break;
            }
        }

        if (needEnqueue) {
            pendingActions.offer(new Pair<>(newTask, action));
        }

        // A new Runnable is built on every call, but it is used only when no worker thread exists
        // yet.
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // Waits for the data source, one second per try; after about ten seconds a warning
                // is logged and the worker keeps waiting, so the queued actions are still processed.
                while (!dataSource.isInitialized()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                    count += 1;
                    if (count == 10) {
                        DownloadLogger.warn("等待数据源初始化超時");
                    }
                }

                // Replays the actions in FIFO order. The data source is initialized by now, so
                // each call goes straight to the scheduler instead of queueing again; CHECK only
                // computes a status and discards it.
                while (!pendingActions.isEmpty()) {
                    Pair<DownloadInfo, TaskAction> pair = pendingActions.poll();
                    switch (pair.second) {
                        case START:
                            start(pair.first);
                            break;
                        case PAUSE:
                            pause(pair.first);
                            break;
                        case CANCEL:
                            cancel(pair.first);
                            break;
                        case CHECK:
                            getStatus(pair.first);
                            break;
                    }
                }
            }
        };

        // workerThread is assigned only here and is never set back to null, so at most one worker
        // thread is ever started for this manager.
        if (workerThread == null) {
            workerThread = new Thread(worker);
            workerThread.start();
        }
    }

    /**
     * 添加到等待队列
     *
     * @param newTasks 下载任务
     */
    private void enqueueStart(List<DownloadInfo> newTasks) {
        // A null list from the data source is skipped; the scheduler marks each task WAITING, and
        // the dispatcher thread takes them from there.
        if (newTasks != null) {
            scheduler.enqueueWaiting(newTasks);
        }
    }


    /**
     * 添加到暂停队列
     *
     * @param newTasks 下载任务
     */
    private void enqueuePause(List<DownloadInfo> newTasks) {
        if (newTasks != null) {
            scheduler.addPaused(newTasks);
        }
    }


    /**
     * 添加到完成队列
     *
     * @param newTasks 下载任务
     */
    private void enqueueCancel(List<DownloadInfo> newTasks) {
        if (newTasks != null) {
            scheduler.addCompleted(newTasks);
        }
    }

    /**
     * 恢复下载
     */
    public void restoreTasks() {
        // Finished tasks become completed, tasks that were running when they were recorded come
        // back as paused rather than restarting, and waiting tasks are queued to run. The
        // scheduler sets each DownloadInfo's own status, which getStatus() then returns first.
        enqueueCancel(dataSource.getFinishedTasks());
        enqueuePause(dataSource.getRunningTasks());
        enqueueStart(dataSource.getWaitingTasks());
    }

    /**
     * 获取对应url的已下载文件
     */
    public File getCompletedFile(String targetUrl) {
        checkInitialized();
        if (!TextUtils.isEmpty(targetUrl)) {
            // The name comes from the configured generator; it matches the file that DownloadTask
            // reports only when the task's save path equals config.savePath.
            File file = new File(config.savePath, config.fileNameGenerator.generate(targetUrl));
            // Returns null for an empty url, a missing file, or a path that is a directory.
            if (file.exists() && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 获取下载文件存储目录
     */
    public String getSavePath() {
        checkInitialized();
        // Creates the directory on demand; the path is returned whether or not mkdirs() succeeds.
        File file = new File(config.savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return config.savePath;
    }

    /**
     * 删除这个url下载的文件
     */
    public boolean deleteFile(String targetUrl) {
        File file = getCompletedFile(targetUrl);
        // Returns false when there is no completed file or when the delete fails.
        return file != null && file.delete();
    }
}
