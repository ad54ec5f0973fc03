/*
 * Base of most server answers: Gson fills code and msg from JSON keys of the same names, and
 * subclasses add their data.
 */
package com.dratetia.libraries.clforum.model;

/**
 * The forum servers' answer to an action: a code and a message (1 is success on the forum host,
 * 0 on the promotion and upload hosts, as each caller tests).
 */
public class ActionResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
