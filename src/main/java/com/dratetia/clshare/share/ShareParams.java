/*
 * Holds one app key set by package code at construction; WeiboShareTask reads it to create its
 * WeiboApp.
 */
package com.dratetia.clshare.share;

/**
 * Weibo's part of the share settings: the app key.
 */
public class ShareParams {

    private final String appKey;

    ShareParams(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
