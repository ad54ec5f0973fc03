/*
 * Extends the base user profile with forum fields that Gson fills from keys matching the field
 * names. Flags such as is_ban and is_manager are ints as sent, while floor number, prefix and
 * medal size stay strings. Only is_ban has a setter, so it is the one value local code can change
 * after parsing.
 */
package com.dratetia.libraries.clforum.model;

/**
 * A forum user: the app's user profile plus what the forum sends with each author (moderator
 * and ban state, floor number and its prefix, the picture limit of a reply, the medal's size).
 */
public class UserInfo extends cn.branonex.chelunheadline.model.UserInfo {
    private int is_ban;
    private int is_manager;
    private int is_son_manager;
    private int maxUploadPic;
    private String no;
    private String prefix;
    private String small_logo_w;
    private String small_logo_h;

    public int getIs_ban() {
        return is_ban;
    }

    public void setIs_ban(int is_ban) {
        this.is_ban = is_ban;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public int getIs_son_manager() {
        return is_son_manager;
    }

    public int getMaxUploadPic() {
        return maxUploadPic;
    }

    public String getNo() {
        return no;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSmall_logo_w() {
        return small_logo_w;
    }

    public String getSmall_logo_h() {
        return small_logo_h;
    }

}
