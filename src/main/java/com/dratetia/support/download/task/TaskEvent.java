/*
 * Names the events dispatched for tasks, for listener registration and for data source
 * initialization.
 */
package com.dratetia.support.download.task;

/**
 * 任务事件
 *
 */

public enum TaskEvent {
    ADD, BEFORE, START, AFTER, COMPLETE, CANCEL, FAIL, PAUSE, RESUME, UPDATE, UPDATE_NOW,
    REGISTER_GLOBAL, UNREGISTER_GLOBAL, REGISTER_SINGLE, UNREGISTER_SINGLE, DATA_SOURCE_INITIALIZED
}
