/*
 * Generic envelope holding code, msg and a list in data; callers check code before reading data,
 * and the fields are only read through getters.
 */
package com.dratetia.module.feedback.model;

import java.util.ArrayList;

/**
 * 反馈服务的通用返回：code 1 为成功，data 为列表
 */
public class ApiResponse<T> {

    private int code;
    private String msg;
    private ArrayList<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<T> getData() {
        return data;
    }
}
