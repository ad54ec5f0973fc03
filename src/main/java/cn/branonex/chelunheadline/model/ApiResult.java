/*
 * Base of the reply models. Its two fields have no setters, so they stay 0 and null unless filled
 * reflectively.
 */
package cn.branonex.chelunheadline.model;

/**
 * Plain reply of the app's servers: code 1 means success, msg carries the server's message.
 */
public class ApiResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
