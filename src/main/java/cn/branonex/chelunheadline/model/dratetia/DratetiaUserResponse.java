/*
 * Holds the parsed user/logininfo reply; with no setters, its fields are filled only when the
 * reply is deserialized, and they are read through the getters.
 */
package cn.branonex.chelunheadline.model.dratetia;

import cn.branonex.chelunheadline.model.UserInfo;

/**
 * Reply of user/logininfo (also named LoginInfoModel): code 1 means success, data is the signed-in
 * user.
 */
public class DratetiaUserResponse {
    private int code;
    private String msg;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
