/*
 * Names the context a share panel is opened from. SharePresenter stores it and hands it to
 * ShareDialogView.createView and to the OnShareListener callback, while ShareHandlerFactory picks
 * handlers by ShareType alone.
 */
package com.dratetia.libraries.clforum.share;

/**
 * <p>通用分享类型（包括 Web 分享，话题分享）
 */
public enum ShareScene {

    /**
     * 网页分享
     */
    SHARE_TYPE_WEBVIEW,

    /**
     * 话题分享
     */
    SHARE_TYPE_TOPIC,

    /**
     * 回复分享
     */
    SHARE_TYPE_REPLY,

    /**
     * 车语分享
     */
    SHARE_TYPE_CARWORDS,

    SHARE_TYPE_IMAGE,

    SHARE_TYPE_SUPPORT_BAR,

    /**
     * APP推荐分享
     */
    SHARE_TYPE_AAP_RECOMMEND,

    /**
     * 邀请分享
     */
    SHARE_TYPE_INVITATION,

    /**
     * 附近的人
     */
    SHARE_TYPE_NEARBY,
    /**
     * 论坛主页
     */
    SHARE_TYPE_FORUM,
    SHARE_TYPE_GROUP,
    /**
     * 排行榜分享
     */
    SHARE_TYPE_RANK,
    SHARE_TYPE_AWARD,

    /**
     * 文章分享
     */
    SHARE_TYPE_INFORMATION,

    /**
     * 附近的人-违章分享
     */
    SHARE_TYPE_NEARBY_VIOLATION,

    SHARE_TYPE_FEATURE,

    /**
     * 卡券
     */
    SHARE_TYPE_VOUCHER,
}
