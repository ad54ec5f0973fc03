/*
 * Routes download lifecycle events and listener registration requests to a matching handler. Each
 * event arrives as a TaskEvent plus loosely typed arguments, and the handler updates the task's
 * state, may tell the TaskScheduler to change the task, and notifies listeners. Most notifications
 * are posted to an Android Handler, so they run later on the looper thread the dispatcher was
 * created on; onBefore and onAfter instead run synchronously on the caller's thread. A task's own
 * listeners take precedence: global listeners hear of a task only when it has no single listener,
 * except for throttled progress, which reaches every global listener. Progress is buffered per
 * task and flushed at most once per 1500 ms window.
 */
package com.dratetia.support.download;

import android.os.Handler;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener2;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.task.TaskEvent;
import com.dratetia.support.download.task.TaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载事件派发类
 */
public class DownloadEventDispatcher {

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the dispatcher, and every posted callback runs on that thread in posting order.
     */
    private Handler handler = new Handler();
    /**
     * Listeners told about tasks that lack single listeners. It is an ArrayList, so registering
     * the same listener twice makes it be called twice per event.
     */
    private List<DownloadListener2> globalListeners = new ArrayList<>();
    /**
     * Per-task listener lists keyed by DownloadInfo, so lookups follow its equals and hashCode. A
     * present key means the task has at least one single listener, because a list is only created
     * together with its first element. That presence is what suppresses global notifications for
     * the task.
     */
    private Map<DownloadInfo, List<DownloadListener2>> singleListeners = new ConcurrentHashMap<>();

    /**
     * Latest buffered progress per task as {currentSize, totalSize}. Each update overwrites the
     * task's previous pair, and the map is cleared after every flush.
     */
    private Map<DownloadInfo, long[]> progressMap = new ConcurrentHashMap<>();
    /**
     * Time of the last progress flush in epoch milliseconds, shared across all tasks. Starting at
     * 0 makes the very first update flush immediately.
     */
    private long lastNotifyTime = 0;

    /**
     * Holds the timestamp of the update being processed; it is read only inside handleUpdate.
     */
    private long currentTime = 0;

    /**
     * Must be set before a COMPLETE, CANCEL, FAIL or PAUSE event, or a failure raised from
     * onBefore or onAfter, arrives. Those handlers call getStatus on it, and a null reference
     * throws NullPointerException.
     */
    private TaskScheduler storage;

    public void setStorage(TaskScheduler storage) {
        this.storage = storage;
    }

    /**
     * Checks the argument count and runtime types each event expects, and silently ignores the
     * event when they do not match. For example, UPDATE needs exactly (DownloadInfo, Long, Long),
     * so passing Integer sizes fails the instanceof Long test and nothing happens. Register and
     * unregister requests travel through this same entry point, and an event with no case does
     * nothing.
     */
    public void dispatchEvent(TaskEvent event, Object... objects) {
        switch (event) {
            // Most lifecycle events carry only the DownloadInfo; AFTER and COMPLETE add the target
            // File, and FAIL adds the TaskControlException.
            case ADD:
                // 队列中添加了一个新任务
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handleAdded(info);
                }
                break;
            case BEFORE:
                // 下载任务开始之前
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handleBefore(info);
                }
                break;
            case START:
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handleStarted(info);
                }
                break;
            case AFTER:
                if (objects.length == 2
                        && objects[0] instanceof DownloadInfo
                        && objects[1] instanceof File) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    File file = (File) objects[1];
                    handleAfter(info, file);
                }
                break;
            case COMPLETE:
                if (objects.length == 2
                        && objects[0] instanceof DownloadInfo
                        && objects[1] instanceof File) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    File file = (File) objects[1];
                    handleCompleted(info, file);
                }
                break;
            case CANCEL:
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handleCanceled(info);
                }
                break;
            case FAIL:
                if (objects.length == 2
                        && objects[0] instanceof DownloadInfo
                        && objects[1] instanceof TaskControlException) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    TaskControlException err = (TaskControlException) objects[1];
                    handleFailed(info, err);
                }
                break;
            case PAUSE:
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handlePaused(info);
                }
                break;
            case RESUME:
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    handleResumed(info);
                }
                break;
            case UPDATE:
                // The Long checks guard the unboxing casts below; without them a mismatched value
                // would throw ClassCastException.
                if (objects.length == 3 && objects[0] instanceof DownloadInfo
                    && objects[1] instanceof Long && objects[2] instanceof Long) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    long downloadSize = (long) objects[1];
                    long totalSize = (long) objects[2];
                    handleUpdate(info, downloadSize, totalSize);
                }
                break;
            case UPDATE_NOW:
                if (objects.length == 3 && objects[0] instanceof DownloadInfo
                    && objects[1] instanceof Long && objects[2] instanceof Long) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    long downloadSize = (long) objects[1];
                    long totalSize = (long) objects[2];
                    handleUpdateNow(info, downloadSize, totalSize);
                }
                break;
            case REGISTER_GLOBAL:
                if (objects.length == 1 && objects[0] instanceof DownloadListener2) {
                    DownloadListener2 listener = (DownloadListener2) objects[0];
                    registerGlobalListener(listener);
                }
                break;
            case UNREGISTER_GLOBAL:
                if (objects.length == 1 && objects[0] instanceof DownloadListener2) {
                    DownloadListener2 listener = (DownloadListener2) objects[0];
                    unregisterGlobalListener(listener);
                }
                break;
            case REGISTER_SINGLE:
                if (objects.length == 2
                        && objects[0] instanceof DownloadInfo
                        && objects[1] instanceof DownloadListener2) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    DownloadListener2 listener = (DownloadListener2) objects[1];
                    registerSingleListener(info, listener);
                }
                break;
            // Takes only the task, so it removes every single listener of that task at once.
            case UNREGISTER_SINGLE:
                if (objects.length == 1 && objects[0] instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) objects[0];
                    unregisterSingleListener(info);
                }
                break;
            case DATA_SOURCE_INITIALIZED:
                // Ignores any arguments and asks the DownloadManager singleton to restore its
                // tasks.
                DownloadManager.getInstance().restoreTasks();
                break;
        }
    }

    /**
     * Marks the task WAITING and posts onAdded. Like most handlers here, it notifies either the
     * task's single listeners or, when it has none, all global listeners, never both.
     */
    private void handleAdded(final DownloadInfo info) {
        info.setState(TaskState.WAITING);
        // 通知单个的监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdded(info);
                        }
                    });
                }
            }
        }
        // 通知全局的监听器
        if (!singleListeners.containsKey(info)) {
            // Reached only when the task has no single listener; a task that has one is hidden
            // from global listeners for this event.
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onAdded(info);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onAdded -- url: " + info.getUrl());
    }

    /**
     * Sets the state to BEFORE and calls onBefore directly rather than posting it. That way a
     * TaskControlException thrown by the listener reaches this catch and turns the task into a
     * failure; a posted call would throw on the looper thread instead. Global listeners are not
     * consulted here.
     */
    private void handleBefore(final DownloadInfo info) {
        info.setState(TaskState.BEFORE);
        // 通知监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                // Only the first registered single listener gets this hook. The list is never
                // empty while its key exists, because registerSingleListener creates it with one
                // element and entries are only ever removed as a whole.
                final DownloadListener2 listener = singleListeners.get(info).get(0);
                try {
                    listener.onBefore(info);
                } catch (TaskControlException e) {
                    // 如果用户控制了任务失败，则捕获异常，并处理推送逻辑
                    handleFailed(info, e);
                }
            }
        }
    }

    /**
     * Marks the task RUNNING and posts onStarted, choosing single or global listeners as
     * handleAdded does.
     */
    private void handleStarted(final DownloadInfo info) {
        info.setState(TaskState.RUNNING);
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStarted(info);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onStarted(info);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onStarted -- url: " + info.getUrl());
    }

    /**
     * Mirrors handleBefore for the AFTER state: the first single listener gets onAfter
     * synchronously with the target file, and a TaskControlException becomes a failure through
     * handleFailed.
     */
    private void handleAfter(final DownloadInfo info, final File targetFile) {
        info.setState(TaskState.AFTER);
        // 通知监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                final DownloadListener2 listener = singleListeners.get(info).get(0);
                try {
                    listener.onAfter(info, targetFile);
                } catch (TaskControlException e) {
                    // 如果用户控制了任务失败，则捕获异常，并处理推送逻辑
                    handleFailed(info, e);
                }
            }
        }
    }

    /**
     * Finishes a task, and the scheduler's status decides whether control must be told. Only while
     * the status is BEFORE, RUNNING or AFTER is the info marked SILENT and control(COMPLETED,
     * info) called; in any other status that step is skipped. Either way the info ends COMPLETED,
     * listeners are notified, and the task's progress entry and single listeners are discarded.
     */
    private void handleCompleted(final DownloadInfo info, final File file) {
        // 检查任务状态，不同的状态需要采取不同的动作
        TaskState state = storage.getStatus(info);
        if (state == TaskState.BEFORE
                || state == TaskState.RUNNING
                || state == TaskState.AFTER) {
            // 1. SILENT：下载任务完成，静默返回
            info.setState(TaskState.SILENT);
            storage.control(TaskState.COMPLETED, info);
        }
        // 2. COMPLETED: 终止状态，处理自己的行为
        info.setState(TaskState.COMPLETED);
        // 在任务完成的时候先强制通知进度更新
        if (progressMap.containsKey(info)) {
            // Sends the total as both sizes so listeners see full progress: a buffered {400, 1000}
            // is posted as onUpdate(info, 1000, 1000). If the last flush already cleared the entry
            // and no update came since, no forced update is sent.
            long[] progress = progressMap.get(info);
            handleUpdateNow(info, progress[1], progress[1]);
        }
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(info, file);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onCompleted(info, file);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onCompleted -- url " + info.getUrl());
        // These run after the callbacks were posted, and the callbacks already hold their listener
        // references, so removing the list does not stop them. Later events for this info fall
        // back to global listeners.
        removeProgress(info);
        unregisterSingleListener(info);
    }

    /**
     * Same flow as handleCompleted, with CANCELED as the control action and final state, but
     * without a forced progress update.
     */
    private void handleCanceled(final DownloadInfo info) {
        // 检查任务状态，不同的状态需要采取不同的动作
        TaskState state = storage.getStatus(info);
        if (state == TaskState.BEFORE
                || state == TaskState.RUNNING
                || state == TaskState.AFTER) {
            // 1. SILENT：下载任务取消，静默返回
            info.setState(TaskState.SILENT);
            storage.control(TaskState.CANCELED, info);
        }
        // 2. CANCELED: 终止状态，处理自己的行为
        info.setState(TaskState.CANCELED);
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCanceled(info);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onCanceled(info);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onCanceled -- url: " + info.getUrl());
        removeProgress(info);
        unregisterSingleListener(info);
    }

    /**
     * Same flow with FAILED. Besides the FAIL event, it is reached from handleBefore and
     * handleAfter when a listener throws TaskControlException. The error goes to every notified
     * listener, and its message is logged at error level.
     */
    private void handleFailed(final DownloadInfo info, final TaskControlException error) {
        // 检查任务状态，不同的状态需要采取不同的动作
        TaskState state = storage.getStatus(info);
        if (state == TaskState.BEFORE
                || state == TaskState.RUNNING
                || state == TaskState.AFTER) {
            // 1. SILENT：下载任务失败，静默返回
            info.setState(TaskState.SILENT);
            storage.control(TaskState.FAILED, info);
        }
        // 2. FAILED: 终止状态，处理自己的行为
        info.setState(TaskState.FAILED);
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(info, error);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onFailed(info, error);
                        }
                    });
                }
            }
        }
        DownloadLogger.error("onFailed -- url: " + info.getUrl() + " cause: " + error.getMessage());
        removeProgress(info);
        unregisterSingleListener(info);
    }

    /**
     * Pausing follows the same status check with PAUSED, but the task keeps its single listeners
     * because it can be resumed.
     */
    private void handlePaused(final DownloadInfo info) {
        TaskState state = storage.getStatus(info);
        if (state == TaskState.BEFORE
                || state == TaskState.RUNNING
                || state == TaskState.AFTER) {
            // 1. SILENT：下载任务暂停，静默返回
            info.setState(TaskState.SILENT);
            storage.control(TaskState.PAUSED, info);
        }
        // 2. PAUSED: 可重入状态，暂停时，要确保更新到进度
        info.setState(TaskState.PAUSED);
        // 在任务暂停的时候先强制通知进度更新
        if (progressMap.containsKey(info)) {
            long[] progress = progressMap.get(info);
            // Unlike completion, the real sizes are sent: a buffered {400, 1000} becomes
            // onUpdate(info, 400, 1000), so listeners show where the task stopped.
            handleUpdateNow(info, progress[0], progress[1]);
        }
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPaused(info);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onPaused(info);
                        }
                    });
                }
            }
            // These two steps sit inside the no-single-listener branch. A task with single
            // listeners is therefore not logged here and keeps its buffered progress entry after
            // pausing.
            DownloadLogger.debug("onPaused -- url: " + info.getUrl());
            removeProgress(info);
        }
    }

    /**
     * Resuming puts the task back to WAITING, the same state as a freshly added task, and posts
     * onResumed to single or global listeners as handleAdded does.
     */
    private void handleResumed(final DownloadInfo info) {
        info.setState(TaskState.WAITING);
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResumed(info);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onResumed(info);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onResumed -- url: " + info.getUrl());
    }

    /**
     * Buffers the latest sizes for the task and flushes the whole buffer only when more than 1500
     * ms have passed since the last flush of any task. Trace: with lastNotifyTime 8000, an update
     * at 10000 flushes (2000 > 1500); one at 10500 is only stored (500); one at 11501 flushes both
     * (1501 > 1500). Between flushes only the newest pair per task survives.
     */
    private void handleUpdate(final DownloadInfo info, final long currentSize,
                              final long totalSize) {
        currentTime = System.currentTimeMillis();
        progressMap.put(info, new long[]{currentSize, totalSize});
        // 进度通知节流：距上次通知超过 1500ms 才派发积攒的进度
        if (currentTime - lastNotifyTime > 1500) {
            lastNotifyTime = currentTime;
            if (!progressMap.isEmpty()) {
                if (!singleListeners.isEmpty() && !progressMap.isEmpty()) {
                    // 通知单个监听器
                    for (Map.Entry<DownloadInfo, List<DownloadListener2>> listenerEntry : singleListeners.entrySet()) {
                        // Each single listener is checked against every buffered entry and
                        // receives only the entries whose task equals its own key.
                        for (final DownloadListener2 listener : listenerEntry.getValue()) {
                            for (final Map.Entry<DownloadInfo, long[]> entry : progressMap.entrySet()) {
                                // a task's own listeners get only that task's progress
                                if (!entry.getKey().equals(listenerEntry.getKey())) continue;
                                final DownloadInfo entryInfo = entry.getKey();
                                final long[] values = entry.getValue();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUpdate(entryInfo, values[0], values[1]);
                                    }
                                });
                                DownloadLogger.debug("onUpdate -- url: " + entry.getKey().getUrl());
                            }
                        }
                    }
                }
                // Global listeners receive every buffered entry, including entries for tasks that
                // have single listeners, unlike the other events here.
                if (!globalListeners.isEmpty() && !progressMap.isEmpty()) {
                    // 通知全局监听器
                    for (final DownloadListener2 globalListener : globalListeners) {
                        for (final Map.Entry<DownloadInfo, long[]> entry : progressMap.entrySet()) {
                            final DownloadInfo entryInfo = entry.getKey();
                            // The runnable captures this array instance, and handleUpdate always
                            // stores a new array, so clearing the map below does not change what
                            // the posted callback reads.
                            final long[] values = entry.getValue();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    globalListener.onUpdate(entryInfo, values[0], values[1]);
                                }
                            });
                            DownloadLogger.debug("onUpdate -- url: " + entry.getKey().getUrl());
                        }
                    }
                }
                // After this clear, the buffer holds only updates that arrive later, so
                // handleCompleted and handlePaused find an entry only if an update came after the
                // last flush.
                progressMap.clear();
            }
        }
    }

    /**
     * Posts progress at once without touching the throttle or the buffer, choosing single or
     * global listeners. UPDATE_NOW uses it directly, as do the forced updates on completion and
     * pause.
     */
    private void handleUpdateNow(final DownloadInfo info, final long currentSize,
                                 final long totalSize) {
        // 通知单个监听器
        if (!singleListeners.isEmpty()) {
            if (singleListeners.containsKey(info)) {
                for (final DownloadListener2 listener : singleListeners.get(info)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate(info, currentSize, totalSize);
                        }
                    });
                }
            }
        }
        // 通知全局监听器
        if (!singleListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onUpdate(info, currentSize, totalSize);
                        }
                    });
                }
            }
        }
        DownloadLogger.debug("onUpdateNow -- url: " + info.getUrl());
    }

    /**
     * Appends without a duplicate check, so a listener added twice gets each event twice.
     */
    private void registerGlobalListener(DownloadListener2 globalListener) {
        globalListeners.add(globalListener);
        DownloadLogger.debug("global listener registered!");
    }

    /**
     * List.remove(Object) removes only the first matching occurrence, so a listener registered
     * twice needs two unregister calls. An unknown listener is only logged as a warning.
     */
    private void unregisterGlobalListener(DownloadListener2 globalListener) {
        if (globalListeners.contains(globalListener)) {
            globalListeners.remove(globalListener);
            DownloadLogger.debug("global listener unregistered!");
        } else {
            DownloadLogger.warn("global listener unregistered failed!");
        }
    }

    /**
     * Appends to the task's list in registration order. That order decides which listener is first
     * and therefore the only one to receive onBefore and onAfter.
     */
    private void registerSingleListener(DownloadInfo info, DownloadListener2 singleListener) {
        if (singleListeners.containsKey(info)) {
            singleListeners.get(info).add(singleListener);
        } else {
            List<DownloadListener2> listeners = new ArrayList<>();
            listeners.add(singleListener);
            singleListeners.put(info, listeners);
        }
        DownloadLogger.debug("single listener registered! -- url: " + info.getUrl());
    }

    /**
     * Drops all single listeners of the task at once, after which its events reach global
     * listeners again. Each terminal handler calls this, and a missing entry just logs a warning.
     */
    private void unregisterSingleListener(DownloadInfo info) {
        if (singleListeners.containsKey(info)) {
            singleListeners.remove(info);
            DownloadLogger.debug("single listener unregistered! -- url: " + info.getUrl());
        } else {
            DownloadLogger.warn("single listener unregistered failed! -- url: " + info.getUrl());
        }
    }

    /**
     * Removes the task's buffered pair so a later update from any task cannot flush a stale entry
     * for it.
     */
    private void removeProgress(DownloadInfo info) {
        if (progressMap.containsKey(info)) {
            progressMap.remove(info);
        }
    }

}
