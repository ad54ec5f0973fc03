/*
 * Places in the app where a share can start. ShareDialog passes the value on to the grid and to
 * its OnShareListener.
 */
package cn.branonex.chelunheadline.share;

public enum ShareScene {
    SHARE_TYPE_WEBVIEW,
    SHARE_TYPE_TOPIC,
    SHARE_TYPE_REPLY,
    SHARE_TYPE_CARWORDS,
    SHARE_TYPE_IMAGE,
    SHARE_TYPE_SUPPORT_BAR,
    SHARE_TYPE_AAP_RECOMMEND,
    SHARE_TYPE_INVITATION,
    SHARE_TYPE_NEARBY,
    SHARE_TYPE_FORUM,
    SHARE_TYPE_GROUP,
    SHARE_TYPE_RANK,
    SHARE_TYPE_AWARD,
    SHARE_TYPE_INFORMATION,
    SHARE_TYPE_NEARBY_VIOLATION,
    SHARE_TYPE_FEATURE,
    SHARE_TYPE_VOUCHER
}
