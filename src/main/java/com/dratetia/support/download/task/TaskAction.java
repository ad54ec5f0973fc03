/*
 * Lists the four control actions that can be taken on a task.
 */
package com.dratetia.support.download.task;

/**
 * 任务动作
 */
public enum  TaskAction {
    START, PAUSE, CANCEL, CHECK
}
