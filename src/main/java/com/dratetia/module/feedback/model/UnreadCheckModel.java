/*
 * The read state of the user's feedback replies, parsed into a code and a nested data object.
 */
package com.dratetia.module.feedback.model;

/**
 * 反馈的已读状态（feedBack/isReadCheck）：data.isRead 为 false 时有未读的回复
 */
public class UnreadCheckModel {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    /**
     * A missing data object counts as nothing unread, so an answer without data gives false.
     */
    public boolean hasUnread() {
        return data != null && !data.isRead;
    }

    static class Data {
        boolean isRead;
    }
}
