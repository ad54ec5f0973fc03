/*
 * Actions a share menu item can carry, including refresh.
 */
package cn.branonex.chelunheadline.share;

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
