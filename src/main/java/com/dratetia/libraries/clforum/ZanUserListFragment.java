/*
 * Lists users for either a post's likes or an activity's participants, in pages of 20 shown as
 * UserInfo rows by the base list. newInstance stores the ids as arguments; getParams reads them
 * back and builds the row presenter; onContentReady picks which request to send. Both requests
 * share pageCursor and handle responses the same way, differing in endpoint and empty text.
 * Refresh and load-more both go back through onContentReady, so the id given at creation keeps
 * deciding the source.
 */
package com.dratetia.libraries.clforum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.adapter.UserInfoAdapter;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.UserListResponse;
import com.dratetia.libraries.clforum.widget.list.BaseListFragment;
import com.dratetia.libraries.clforum.widget.list.LoadMoreAdapter;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.network.ApiFactory;

/**
 * <p>
 * 点赞用户或活动参与者列表
 */

public class ZanUserListFragment extends BaseListFragment {
    /**
     * Row presenter for UserInfo items: created in getParams, registered in initAdapter and given
     * the click listener in onContentReady.
     */
    private UserInfoAdapter userListPresenter;
    private String forumId;
    private String activityId;
    private String activityUserId;
    /**
     * Cursor from the last page; TAG marks a refresh.
     */
    private String pageCursor;
    private int pageSize = 20;
    ForumApi api = ApiFactory.create(ForumApi.class);

    public static ZanUserListFragment newInstance(String forumId, String activityId, String activityUserId) {
        Bundle extras = new Bundle();
        // Keys must match those read in getParams; a null id stays null and turns that source off.
        extras.putString("tag_forum_id", forumId);
        extras.putString("tag_activity_id", activityId);
        extras.putString("tag_activity_user_id", activityUserId);
        ZanUserListFragment propUserFragment = new ZanUserListFragment();
        propUserFragment.setArguments(extras);
        return propUserFragment;
    }

    @Override
    protected void getParams() {
        super.getParams();
        userListPresenter = new UserInfoAdapter();
        // Without arguments every id stays null and onContentReady sends no request.
        if (getArguments() != null) {
            forumId = getArguments().getString("tag_forum_id");
            activityId = getArguments().getString("tag_activity_id");
            activityUserId = getArguments().getString("tag_activity_user_id");
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        // forumId wins when both ids are set; with neither, nothing is loaded.
        if (forumId != null) {
            getZanTopicList();
        } else if (activityId != null) {
            getActivityMembers();
        }
        // Runs again on every refresh and load-more, since both call this method.
        userListPresenter.setUserClickListener(userListener);
    }

    private void getZanTopicList() {
        api.fetchAdmireList(forumId, pageSize, pageCursor).enqueue(new Callback<UserListResponse>() {
            @Override
            public void onResponse(Call<UserListResponse> call, Response<UserListResponse> response) {
                UserListResponse userListResponse = response.body();
                // Needs a body, data and a non-empty list; otherwise showResult gets the refresh
                // flag, the server message if any, and a fallback text.
                if (userListResponse != null && userListResponse.getData() != null && userListResponse.getListData() != null
                        && !userListResponse.getListData().isEmpty()) {
                    ItemList lists = new ItemList();
                    lists.addAll(userListResponse.getData().getUsers());
                    // The page replaces the list when the cursor equals TAG, else it is appended.
                    updateItems(lists, TextUtils.equals(pageCursor, BaseListFragment.TAG), pageSize);
                    // The cursor is taken as returned, even when pos is null.
                    pageCursor = userListResponse.getData().getPos();
                    // Reached when the users list is empty although the list data check passed.
                    if (lists.size() == 0) {
                        showEmptyState("还没有人赞");
                    } else {
                        showLoadingTips();
                    }
                } else {
                    showResult(TextUtils.equals(pageCursor, BaseListFragment.TAG),
                            userListResponse != null ? userListResponse.getMsg() : null, "暂无数据");
                }
            }

            @Override
            public void onFailure(Call<UserListResponse> call, Throwable t) {
                // Failure passes no messages, leaving the text to showResult.
                showResult(TextUtils.equals(pageCursor, BaseListFragment.TAG), null, null);
            }
        });
    }


    private void getActivityMembers() {
        api.fetchActivityMembers(activityId, pageSize, pageCursor).enqueue(new Callback<UserListResponse>() {
            @Override
            public void onResponse(Call<UserListResponse> call, Response<UserListResponse> response) {
                UserListResponse userListResponse = response.body();
                UserListResponse response1 = response.body();
                // Same checks and handling as the likes request, against the participants
                // endpoint.
                if (response1 != null && response1.getData() != null && response1.getListData() != null
                        && !response1.getListData().isEmpty()) {
                    ItemList lists = new ItemList();
                    lists.addAll(response1.getData().getUsers());
                    updateItems(lists, TextUtils.equals(pageCursor, BaseListFragment.TAG), pageSize);
                    pageCursor = userListResponse.getData().getPos();
                    if (lists.size() == 0) {
                        showEmptyState("还没有活动参与者");
                    } else {
                        showLoadingTips();
                    }
                } else {
                    showResult(TextUtils.equals(pageCursor, BaseListFragment.TAG),
                            response1 != null ? response1.getMsg() : null, "暂无数据");
                }
            }

            @Override
            public void onFailure(Call<UserListResponse> call, Throwable t) {
                showResult(TextUtils.equals(pageCursor, BaseListFragment.TAG), null, null);
            }
        });

    }

    @Override
    public void initAdapter(LoadMoreAdapter adapter) {
        adapter.register(UserInfo.class, userListPresenter);
    }

    /**
     * Refresh and load-more ask again for what the list was opened for: likes or activity members.
     */
    @Override
    public void onRefresh() {
        pageCursor = TAG;
        onContentReady(null);
    }

    @Override
    public void onLoadMore() {
        onContentReady(null);
    }

    /**
     * Bound rows get no extra setup from this listener.
     */
    private UserInfoAdapter.UserClickListener userListener = new UserInfoAdapter.UserClickListener() {
        @Override
        public void onUserBind(UserInfo itemData, UserInfoAdapter.UserViewHolder holder) {

        }
    };

}
