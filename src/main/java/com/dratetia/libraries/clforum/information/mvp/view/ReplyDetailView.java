/*
 * View contract for a reply thread page, driven by ReplyPresenter. The presenter pushes header and
 * footer markers, replies, quotes and users into it, and toggles loading, refresh, empty, error
 * and praise-icon states.
 */
package com.dratetia.libraries.clforum.information.mvp.view;

import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;

import java.util.List;
import java.util.Map;

public interface ReplyDetailView<T> {

    void addHeader(ReplyToMeModel model);
    void addFooter(ReplyToMeModel model);
    void addReplies(List<ReplyToMeModel> replies);
    void addQuote(String pid, ReplyToMeModel replyToMeModel);
    void addUser(String uid, UserInfo userInfo);
    void addUsers(Map<String, UserInfo> users);
    void showNotice(String replyNumber);
    void showLoadMore();
    void showNoMore();
    void showToast(String msg);
    void scrollToTop();
    void showText(String text);
    void onStartLoad();
    void onEndLoad();
    void showNetworkError();
    void showEmpty();
    void hideProgress();
    void stopRefresh();

    /**
     * ReplyPresenter passes 2 here after successful loads of type 2, 5 or 6.
     */
    void setPageState(int state);

    void setRefreshing(boolean isShow);

    void setPraiseIcon(int resId);

}
