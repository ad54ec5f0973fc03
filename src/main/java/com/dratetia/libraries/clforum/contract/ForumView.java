/*
 * Declares the calls through which a forum screen is driven: loading and refresh state, paging
 * controls, header and title text, and the display of topics, replies, users, dialogs and shared
 * content. It holds no state and no code of its own. Each implementation decides how a call is
 * rendered, and the caller sets the order in which calls arrive.
 */
package com.dratetia.libraries.clforum.contract;

import android.widget.TextView;

import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.forum.activity.Activity2;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clui.adapter.ItemList;

import java.util.Map;

public interface ForumView<T> {
    void showLoading();

    void hideLoading();

    void stopRefresh();

    void showContent();

    void onLoadFinished();

    /**
     * The replies shown changed in place: the list is drawn again.
     */
    void onRefreshStart();

    void onLoadMore();

    void refresh();

    /**
     * Carries both an int resource id and a String, leaving it to the implementation which one it
     * shows.
     */
    void showMessage(int resId, String errorMsg);

    void bindHeader(TextView followBtn, UserInfo user, ForumModel forum);

    void onReplyClick(TopicDetailModel.TopicDetailData reply);

    void updateItem(TopicDetailModel.TopicDetailData item, int flag, int position);

    void showTopic(ForumTopicModel item);

    void showTopicDetail(ForumTopicModel item, UserInfo user, ForumModel forum, Activity2 last, int position, TopicDetailModel.TopicDetailData comment);

    void showTopicReply(ForumTopicModel topic, TopicDetailModel.TopicDetailData reply);

    void showReply(ReplyToMeModel item);

    void showReplyAt(ReplyToMeModel item, int position);

    void showReplyUser(ReplyToMeModel item, UserInfo user, int flag, int position);

    void showReplyAction(ReplyToMeModel item, TopicDetailModel.TopicDetailData reply);

    void showReplyTopic(ReplyToMeModel item, ForumTopicModel topic);

    void showForumTopic(Activity2 activity, ForumTopicModel item, TopicDetailModel.TopicDetailData reply);

    void showDialog(ItemList itemList);

    void showUserInfo(String err, UserInfo u);

    void showUserTopic(String err, UserInfo u, ForumTopicModel topic);

    void showUserReply(String err, ReplyToMeModel topic);

    void shareContent(String title, String desc, String link, int isVideo);

    void setFollowed(String fid, boolean isFollow);

    /**
     * setUsers and setReplies pass maps keyed by string ids; the contract does not say whether
     * they replace or add to what the view already holds.
     */
    void setUsers(Map<String, UserInfo> u);

    void finishPage();

    void scrollToPosition(int position);

    void updateTopic(ForumTopicModel topic);

    void showNotice(String notice);

    void setReplies(Map<String, ReplyToMeModel> m);

    void showForumName(String name);

    void showSubtitle(String subtitle);

    void setHint(String hint);

    void setDescription(String description);

    void setCountPage(int maxPage);

    void setCurrentPage(int curPage);

    void setPageingLvVisiable(int visiable);

    void setReplyTv(String num);

    void setTitle(String title);

    /**
     * A request could not reach the server.
     */
    void onRequestFailed();
}
