package com.dratetia.support.download;

/**
 * 控制任务异常
 */
public class TaskControlException extends Exception {
    private int errorCode;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 构造
     *
     * @param message 异常信息
     */
    public TaskControlException(String message) {
        // The single-argument constructor uses error code 15.
        this(message, 15);
    }

    /**
     * 构造
     *
     * @param message   异常信息
     * @param errorCode 错误代码
     */
    public TaskControlException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
