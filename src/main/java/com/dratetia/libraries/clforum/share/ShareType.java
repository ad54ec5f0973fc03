/*
 * Panel entry targets; ShareHandlerFactory picks a handler from each, except TYPE_REFRESH.
 */
package com.dratetia.libraries.clforum.share;

/**
 * <p>分享类型
 */
public enum ShareType {
    TYPE_CHEYOU,
    TYPE_WEIXIN,
    TYPE_WEIXIN_CIRCLE,
    TYPE_SINA,
    TYPE_QQ,
    TYPE_DOWNLOAD,
    TYPE_COPY_LINK,
    TYPE_SMS,
    TYPE_REFRESH
}
