/*
 * The fields are private and have getters only, so their values come from the parsed JSON.
 * Subclasses add their own data field.
 */
package cn.branonex.baojia.model;

/**
 * The answer every car-price endpoint gives: a code (1 means success) and a message; each response adds its data.
 */
public class ApiResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
