/*
 * Plain data holder with no logic; all three fields start null and are set only through the
 * setters, with catalog holding the letter the list groups by.
 */
package com.dratetia.clshare.weiboatfriend;

/**
 * One Weibo friend of the list: screen name, the user's remark for them and the index letter.
 */
public class WeiboFriend {
    private String name;
    private String remark;
    private String catalog;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
