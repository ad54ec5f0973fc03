/*
 * Lists reply reminders for the signed-in user with paging. onContentReady creates the API and
 * registers ReplyMeAdapter for ReplyMeMsgModel items, then loadReplyMe fetches pages of 20 from
 * pageCursor. Each response feeds forum and user lookup maps and the replies into replyAdapter,
 * then hands the items to the base list. onRefresh resets the cursor to TAG so the next page
 * replaces the list instead of extending it.
 */
package com.dratetia.libraries.clforum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.adapter.ReplyMeAdapter;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.adapter2.TopicListBase;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.ReminderResponse;
import com.dratetia.libraries.clforum.model.dratetia.ReplyMeMsgModel;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.list.BaseAdapterListFragment;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.network.ApiFactory;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 回复我的通知列表
 */

public class ReplyMeListFragment extends BaseAdapterListFragment<TopicListBase> {

    private ForumApi api;
    /**
     * Holds replies plus forum and user maps gathered from every page; it draws rows for the outer
     * adapter it is registered on.
     */
    private ReplyMeAdapter replyAdapter;

    private TopicListBase adapter = new TopicListBase();
    /**
     * Cursor from the last response's pos; TAG marks a refresh, and null means no page has set it
     * yet.
     */
    private String pageCursor;


    public static ReplyMeListFragment newInstance() {
        Bundle args = new Bundle();
        ReplyMeListFragment fragment = new ReplyMeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public TopicListBase getAdapter() {
        return adapter;
    }


    @Override
    public void onContentReady(Bundle savedInstanceState) {
        // Order matters: api and replyAdapter must exist before loadReplyMe uses them.
        initApi();
        initAdapter();
        loadReplyMe();
    }

    private void initAdapter() {
        replyAdapter = new ReplyMeAdapter(getActivity());
        adapter.register(ReplyMeMsgModel.class, replyAdapter);
    }

    private void loadReplyMe() {
        api.fetchUserPosts(UserPrefs.getUserId(getActivity()), 20, pageCursor).enqueue(new Callback<ReminderResponse>() {
            @Override
            public void onResponse(Call<ReminderResponse> call, Response<ReminderResponse> response) {
                refreshComplete();
                showLoading();
                ReminderResponse responseBody = response.body();
                // An empty response body is shown as a network error.
                if (responseBody == null) {
                    showError("网络异常");
                    return;
                }
                // Any code other than 1 shows the server's own message as the error.
                if (responseBody.getCode() != 1) {
                    showError(responseBody.getMsg());
                    return;
                }

                ReminderResponse.ReminderData data = responseBody.getData();
                List<ReplyMeMsgModel> replyMeMsgModelList;
                // A null data or remind list leaves the shown list and the cursor unchanged.
                if (data != null) {
                    replyMeMsgModelList = data.getRemind();
                    if (replyMeMsgModelList != null) {
                        HashMap<String, ForumModel> forumModelHashMap = data.getForums();
                        if (forumModelHashMap != null) {
                            replyAdapter.addForums(forumModelHashMap);
                        }
                        // A cursor equal to TAG means this page answers a refresh, so replies are
                        // replaced; otherwise they are appended.
                        if (TextUtils.equals(TAG, pageCursor)) {
                            replyAdapter.setReplies(replyMeMsgModelList);
                        } else {
                            replyAdapter.addReplies(replyMeMsgModelList);
                        }
                        HashMap<String, UserInfo> users = data.getUsers();
                        if (users != null) {
                            replyAdapter.addUsers(users);
                        }
                        ItemList lists = new ItemList();
                        lists.addAll(replyMeMsgModelList);
                        // The same 20 as the request size is passed on, with the refresh flag
                        // computed as above.
                        updateItems(lists, TextUtils.equals(TAG, pageCursor), 20);
                        // An empty pos keeps the old cursor, so the next load-more sends the same
                        // request again.
                        if (!TextUtils.isEmpty(data.getPos())) {
                            pageCursor = data.getPos();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReminderResponse> call, Throwable t) {
                refreshComplete();
                showError("网络异常");
            }
        });
    }

    private void initApi() {
        api = ApiFactory.create(ForumApi.class);
    }

    @Override
    public void onLoadMore() {
        loadReplyMe();
    }

    @Override
    public void onRefresh() {
        pageCursor = TAG;
        loadReplyMe();
    }
}
