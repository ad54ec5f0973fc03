/*
 * Declares the calls other modules may make into the forum module: scheme handling, its headline
 * fragment, and opening forum, headline, search and reply screens.
 */
package com.dratetia.support.courier;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dratetia.support.courier.annotation.CourierInject;

/**
 * Courier.createClient looks up the "clForum" nickname to find the registered server class;
 * without that registration it returns null.
 */
@CourierInject("clForum")
public interface ClForumCourierClient {

    /**
     * 处理外部scheme
     */
    boolean handleSchema(Context context, Uri uri);

    /**
     * 获取headline模块的fragment
     */
    Fragment getFragmentHeadline();

    /**
     * 进入论坛详细页
     */
    void enterForumSingleActivity(Context context, String tag, String from);

    /**
     * 进入头条图集详细页
     */
    void enterInformationAtlasActivity(Context context, String informationId);

    /**
     * 进入头条详细页
     */
    void enterInformationDetailActivity(Context context, String informationId, String from);

    /**
     * 进入头条首页
     */
    void enterInformationMainActivity(Context context, String tab);

    /**
     * 进入搜索页面
     */
    void enterSearchActivity(Context context);

    /**
     * 我的回复
     */
    void enterMyReplyActivity(Context context);

    /**
     * 赞和评论
     */
    void enterReplyMeActivity(Context context);
}
