package com.dratetia.support.download.task;

/**
 * 任务状态
 *
 */
public enum TaskState {
    /**
     * 等待中
     */
    WAITING,
    /**
     * 准备中
     */
    BEFORE,
    /**
     * 运行中
     */
    RUNNING,
    /**
     * 后处理中
     */
    AFTER,
    /**
     * 已完成
     */
    COMPLETED,
    /**
     * 暂停
     */
    PAUSED,
    /**
     * 取消
     */
    CANCELED,
    /**
     * 失败
     */
    FAILED,
    /**
     * 空闲
     */
    SILENT,
    /**
     * 未知状态
     */
    UNKNOWN
}
