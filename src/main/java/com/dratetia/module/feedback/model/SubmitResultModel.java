/*
 * The result of submitting feedback: a status code, where the class comment names 1 as success,
 * and a message.
 */
package com.dratetia.module.feedback.model;

/**
 * 提交反馈的结果（feedBack/submit）：code 1 为成功
 */
public class SubmitResultModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
