/*
 * Tracks each download in one of four collections (waiting queue, running map, paused list,
 * completed list) and moves it between them through control(), which acts on the pair of current
 * and requested state. A dispatcher thread started by the constructor takes tasks from the waiting
 * queue, keeps at most maxConcurrent of them counted as running, and submits each one as a
 * DownloadTask to a thread pool. getStatus() decides the current state from the status stored on
 * the DownloadInfo, then from collection membership, then from whether the target file already
 * exists. setListener() must be called before tasks run, because tasks and control() dispatch
 * through it.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.task.TaskEvent;
import com.dratetia.support.download.task.TaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度器
 */
public class TaskScheduler {
    /**
     * 下载事件分发器
     */
    private DownloadEventDispatcher listener;
    /**
     * 等待队列
     */
    private volatile BlockingQueue<DownloadInfo> waitingQueue;
    /**
     * 运行队列
     */
    private volatile Map<DownloadInfo, DownloadTask> runningTasks;
    /**
     * 完成队列
     */
    private volatile List<DownloadInfo> completedTasks;
    /**
     * 暂停队列
     */
    private volatile List<DownloadInfo> pausedTasks;
    /**
     * 参数配置
     */
    private DownloadConfig config;
    /**
     * 线程池，执行下载任务
     */
    private ExecutorService executor;
    /**
     * 当前正在下载的任务数
     */
    private AtomicInteger runningCount;
    /**
     * 同时下载的最大任务数
     */
    private int maxConcurrent = 3;

    /**
     * 构造
     *
     * @param config 参数配置
     */
    public TaskScheduler(DownloadConfig config) {
        this.waitingQueue = new LinkedBlockingQueue<>();
        // The synchronized wrappers make single calls safe from the dispatcher thread, the task
        // threads and the callers at the same time.
        this.runningTasks = Collections.synchronizedMap(new HashMap<>());
        this.completedTasks = Collections.synchronizedList(new ArrayList<>());
        this.pausedTasks = Collections.synchronizedList(new ArrayList<>());
        // The pool has 10 threads, but maxConcurrent, not the pool size, limits how many queued
        // tasks are started.
        this.executor = Executors.newFixedThreadPool(10);
        this.config = config;
        // Incremented when the dispatcher submits a task and decremented only in control()'s
        // SILENT branch, so a slot frees up only when a SILENT task moves to COMPLETED, PAUSED,
        // CANCELED or FAILED.
        this.runningCount = new AtomicInteger(0);

        Runnable runManager = new Runnable() {
            // Polls once a second until fewer than maxConcurrent tasks are counted, then blocks on
            // take() until a task arrives; an interrupt or any other exception just restarts the
            // loop. Example: with maxConcurrent 3 and a count of 3, a fourth queued task waits
            // until a decrement brings the count down to 2.
            private DownloadInfo nextTask() {
                while (true) {
                    while (runningCount.get() >= maxConcurrent) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    DownloadInfo task;
                    try {
                        task = waitingQueue.take();
                        if (task != null) {
                            DownloadLogger.info("get downloadInfo, url: " + task.getUrl());
                            return task;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void run() {
                while (true) {
                    DownloadInfo task = nextTask();
                    if (task == null) {
                        break;
                    }

                    DownloadTask downloadTask = new DownloadTask(task, config, listener);
                    // The task enters runningTasks before it is submitted, so a membership lookup
                    // finds it and control() can reach it through runningTasks.get().
                    runningTasks.put(task, downloadTask);
                    runningCount.getAndIncrement();
                    executor.submit(downloadTask);
                }
            }
        };

        // Each scheduler starts its own dispatcher thread, and the loop has no reachable exit,
        // because nextTask() returns only non-null tasks.
        new Thread(runManager).start();
    }

    /**
     * 开始下载
     *
     * @param newTask 下载信息
     */
    public void start2(DownloadInfo newTask) {
        // A synchronous task runs at once on the caller's thread, bypassing the waiting queue,
        // runningTasks, runningCount and the concurrency limit; any other task is requested as
        // WAITING.
        if (newTask.isSynchronous()) {
            DownloadTask downloadTask = new DownloadTask(newTask, config, listener);
            downloadTask.run();
        } else {
            control(TaskState.WAITING, newTask);
        }
    }

    public void cancel(DownloadInfo newTask) {
        control(TaskState.CANCELED, newTask);
    }

    public void pause(DownloadInfo newTask) {
        control(TaskState.PAUSED, newTask);
    }

    /**
     * 任务状态控制
     *
     * @param targetState {@link TaskState 状态}
     * @param newTask     下载信息
     */
    public void control(TaskState targetState, DownloadInfo newTask) {
        try {
            // The current state comes from getStatus(), so a DownloadInfo that carries its own
            // status is handled by that status even when it sits in no collection.
            TaskState currentState = getStatus(newTask);
            switch (currentState) {
                // For an unknown task only a start request is valid: ADD is dispatched and the
                // task joins the waiting queue, while a pause or cancel fails with code 1.
                case UNKNOWN:
                    switch (targetState) {
                        case WAITING:
                            listener.dispatchEvent(TaskEvent.ADD, newTask);
                            waitingQueue.offer(newTask);
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: UNKNOWN->" + targetState, 1);
                    }
                    break;
                case WAITING:
                    switch (targetState) {
                        // Example: pausing a task that is still queued dispatches PAUSE, adds it
                        // to pausedTasks and removes it from waitingQueue, so the dispatcher never
                        // takes it.
                        case PAUSED:
                            listener.dispatchEvent(TaskEvent.PAUSE, newTask);
                            pausedTasks.add(newTask);
                            waitingQueue.remove(newTask);
                            break;
                        case CANCELED:
                            listener.dispatchEvent(TaskEvent.CANCEL, newTask);
                            waitingQueue.remove(newTask);
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: WAITING->" + targetState, 1);
                    }
                    break;
                // BEFORE, RUNNING and AFTER all mean the task is live: a repeated start is logged
                // and ignored, the natural next state needs no action, and a pause or cancel goes
                // to the DownloadTask in runningTasks, which dispatches the event itself.
                case BEFORE:
                    switch (targetState) {
                        case RUNNING:
                            // 正常的状态推进，无需处理
                            break;
                        case WAITING:
                            DownloadLogger.error("the task is running, ignore the new task!" + newTask.getUrl());
                            break;
                        case PAUSED:
                            runningTasks.get(newTask).pause();
                            break;
                        case CANCELED:
                            runningTasks.get(newTask).cancel();
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: BEFORE->" + targetState, 1);
                    }
                    break;
                case RUNNING:
                    switch (targetState) {
                        case AFTER:
                            // 正常的状态推进，无需处理
                            break;
                        case WAITING:
                            DownloadLogger.error("the task is running, ignore the new task!" + newTask.getUrl());
                            break;
                        case PAUSED:
                            runningTasks.get(newTask).pause();
                            break;
                        case CANCELED:
                            runningTasks.get(newTask).cancel();
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: RUNNING->" + targetState, 1);
                    }
                    break;
                case AFTER:
                    switch (targetState) {
                        case COMPLETED:
                            // 正常的状态推进，无需处理
                            break;
                        case WAITING:
                            DownloadLogger.error("the task is running, ignore the new task!" + newTask.getUrl());
                            break;
                        case PAUSED:
                            runningTasks.get(newTask).pause();
                            break;
                        case CANCELED:
                            runningTasks.get(newTask).cancel();
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: AFTER->" + targetState, 1);
                    }
                    break;
                // SILENT is the only current state whose transitions free a running slot. Every
                // allowed target removes the task from runningTasks and decrements runningCount,
                // COMPLETED and PAUSED also record it in the matching list, and no event is
                // dispatched.
                case SILENT:
                    switch (targetState) {
                        case COMPLETED:
                            completedTasks.add(newTask);
                            runningTasks.remove(newTask);
                            runningCount.getAndDecrement();
                            break;
                        case PAUSED:
                            pausedTasks.add(newTask);
                            runningTasks.remove(newTask);
                            runningCount.getAndDecrement();
                            break;
                        case CANCELED:
                            runningTasks.remove(newTask);
                            runningCount.getAndDecrement();
                            break;
                        case FAILED:
                            runningTasks.remove(newTask);
                            runningCount.getAndDecrement();
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: SILENT->" + targetState, 1);
                    }
                    break;
                case PAUSED:
                    switch (targetState) {
                        case WAITING:
                            // Resuming dispatches RESUME and puts the task back at the tail of the
                            // waiting queue.
                            listener.dispatchEvent(TaskEvent.RESUME, newTask);
                            waitingQueue.offer(newTask);
                            pausedTasks.remove(newTask);
                            break;
                        case CANCELED:
                            listener.dispatchEvent(TaskEvent.CANCEL, newTask);
                            pausedTasks.remove(newTask);
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: PAUSED->" + targetState, 1);
                    }
                    break;
                case COMPLETED:
                    switch (targetState) {
                        // A completed task can be downloaded again; it is queued exactly like a
                        // new task, after an ADD event.
                        case WAITING:
                            listener.dispatchEvent(TaskEvent.ADD, newTask);
                            waitingQueue.offer(newTask);
                            completedTasks.remove(newTask);
                            break;
                        case CANCELED:
                            listener.dispatchEvent(TaskEvent.CANCEL, newTask);
                            completedTasks.remove(newTask);
                            break;
                        default:
                            throw new TaskControlException("unsupported task control: COMPLETED->" + targetState, 1);
                    }
                    break;
                // Any other current state is left alone, with no event dispatched.
                default:
                    break;
            }
        } catch (TaskControlException e) {
            // An unsupported transition (code 1) is reported as a FAIL event for the task instead
            // of being thrown to the caller.
            listener.dispatchEvent(TaskEvent.FAIL, newTask, e);
        }
    }

    /**
     * 获取下载信息的状态
     *
     * @param newTask 下载信息
     * @return 下载状态
     */
    public TaskState getStatus(DownloadInfo newTask) {
        // The DownloadInfo's own status takes precedence over membership; each membership check
        // goes through the collection's contains, which compares using DownloadInfo's equals (and
        // hashCode for the map).
        TaskState statusFromInfo = newTask.getStatus();
        if (statusFromInfo != TaskState.UNKNOWN) {
            return statusFromInfo;
        } else if (waitingQueue.contains(newTask)) {
            return TaskState.WAITING;
        } else if (runningTasks.containsKey(newTask)) {
            return TaskState.RUNNING;
        } else if (completedTasks.contains(newTask)) {
            return TaskState.COMPLETED;
        } else if (pausedTasks.contains(newTask)) {
            return TaskState.PAUSED;
        } else {
            // Example: a fresh DownloadInfo whose status is UNKNOWN, and whose generated file name
            // already exists as a file in its save path, is reported COMPLETED, so start2() takes
            // the COMPLETED->WAITING branch and queues it again after an ADD event.
            String cacheDir = newTask.getSavePath();
            String fileName = config.getFileNameGenerator().generate(newTask.getUrl());
            File file = new File(cacheDir, fileName);
            if (file.exists() && file.isFile()) {
                return TaskState.COMPLETED;
            } else {
                return TaskState.UNKNOWN;
            }
        }
    }

    public void setListener(DownloadEventDispatcher listener) {
        this.listener = listener;
    }

    public void enqueueWaiting(List<DownloadInfo> newTasks) {
        for (DownloadInfo task : newTasks) {
            // Storing the status on each info lets getStatus() return it directly; restoreTasks()
            // in DownloadManager feeds recorded tasks through this method and the two below.
            task.setStatus(TaskState.WAITING);
            waitingQueue.offer(task);
        }
    }

    public void addCompleted(List<DownloadInfo> newTasks) {
        for (DownloadInfo task : newTasks) {
            task.setStatus(TaskState.COMPLETED);
            completedTasks.add(task);
        }
    }

    public void addPaused(List<DownloadInfo> newTasks) {
        for (DownloadInfo task : newTasks) {
            task.setStatus(TaskState.PAUSED);
            pausedTasks.add(task);
        }
    }
}
