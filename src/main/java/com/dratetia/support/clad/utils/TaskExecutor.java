/*
 * A process-wide holder of a cached thread pool. getInstance gives the shared instance, which is
 * built once under double-checked locking.
 */
package com.dratetia.support.clad.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a pool of background threads.
 */
public class TaskExecutor {

    /**
     * volatile lets the unlocked first check see a fully built instance.
     */
    private static volatile TaskExecutor instance;

    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones, with no upper limit on
     * the thread count.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The constructor is public, so separate instances, each with its own pool, can still exist
     * beside the shared one.
     */
    public TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
