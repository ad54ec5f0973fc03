/*
 * Shows the "replies to me" notice list with cursor paging. onContentReady builds the API and
 * registers ReplyMeAdapter2, then loadMessages requests pages of pageSize notices. handler fills
 * the adapter's user and forum maps, pushes the notices to the base list and advances pageCursor.
 * onRefresh sets the cursor to TAG so the next page replaces the list.
 */
package com.dratetia.libraries.clforum;

import retrofit2.Call;
import retrofit2.Response;


import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.adapter.ReplyMeAdapter2;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.adapter2.ForumListBase;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.ReminderResponse;
import com.dratetia.libraries.clforum.model.dratetia.ReplyMeMsgModel;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.widget.list.BaseAdapterListFragment;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.cache.EmptyCallback;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 我的通知.回复我的列表
 */

public class ReplyMeMsgFragment extends BaseAdapterListFragment<ForumListBase> {
    private String pageCursor;
    private ForumApi api;
    private ReplyMeAdapter2 replyAdapter;
    private ForumListBase adapter2 = new ForumListBase();
    /**
     * Used both as the request size and as the page size given to updateItems.
     */
    private int pageSize = 20;

    public static ReplyMeMsgFragment newInstance() {
        Bundle args = new Bundle();
        ReplyMeMsgFragment fragment = new ReplyMeMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ForumListBase getAdapter() {
        return adapter2;
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        initApi();
        initReplyAdapter();
        loadMessages();
    }

    private void initReplyAdapter() {
        replyAdapter = new ReplyMeAdapter2(getActivity());
        adapter2.register(ReplyMeMsgModel.class, replyAdapter);
    }

    private void initApi() {
        api = ApiFactory.create(ForumApi.class);
    }

    @Override
    public void onLoadMore() {
        loadMessages();
    }

    @Override
    public void onRefresh() {
        pageCursor = TAG;
        loadMessages();
    }

    private void loadMessages() {
        api.fetchRemindNotices(pageSize, pageCursor).enqueue(new EmptyCallback<ReminderResponse>() {
            @Override
            public void onResponse(Call<ReminderResponse> call, Response<ReminderResponse> response) {
                // Responses arriving after the fragment has left its activity are dropped without
                // touching the list.
                if (getActivity() != null) {
                    refreshComplete();
                    showLoading();
                    ReminderResponse responseBody = response.body();
                    handler(responseBody);
                }
            }

            @Override
            public void onFailure(Call<ReminderResponse> call, Throwable t) {
                // Failure reports through showResult with false and no messages.
                showResult(false, null, null);
            }
        });
    }

    private void handler(ReminderResponse responseBody) {
        List<ReplyMeMsgModel> replyMeMsgModelList;
        // A null body or any code other than 1 is ignored: no items, no empty state, cursor kept.
        if (responseBody != null && responseBody.getCode() == 1) {
            ReminderResponse.ReminderData data = responseBody.getData();
            if (data == null) {
                // A missing data object is treated as an empty one so the later getPos call has an
                // object to read.
                data = new ReminderResponse.ReminderData();
            }
            replyMeMsgModelList = data.getRemind();
            HashMap<String, UserInfo> userInfoHashMap = data.getUsers();
            if (userInfoHashMap != null) {
                replyAdapter.addUserInfos(userInfoHashMap);
            }
            HashMap<String, ForumModel> forumModelHashMap = data.getForums();
            if (forumModelHashMap != null) {
                replyAdapter.addForums(forumModelHashMap);
            }
            ItemList lists = new ItemList();
            // A null list skips updateItems, so the shown list stays as it was.
            if (replyMeMsgModelList != null) {
                lists.addAll(replyMeMsgModelList);
                updateItems(lists, TextUtils.equals(TAG, pageCursor), pageSize);
            }
            // The empty message appears only while the cursor is still null, before any page has
            // set it, and the list came back null or empty.
            if (pageCursor == null && (replyMeMsgModelList == null || replyMeMsgModelList.size() == 0)) {
                showEmptyState("还没有人回复你");
            }
            // An empty pos keeps the previous cursor.
            if (!TextUtils.isEmpty(data.getPos())) {
                pageCursor = data.getPos();
            }
        }
    }


}
