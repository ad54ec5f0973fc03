/*
 * Stores one forum id and passes it to ForumMiscApi.fetchForumBanner as its tid.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.forum.ActivityDetailResponse;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

/**
 * Fetches a ActivityDetailResponse for one forum id.
 */
public class ForumDetailRequest {
    private String forumId;
    private ForumMiscApi api = ForumMiscApi.getInstance();

    public void setParams(String forumId) {
        this.forumId = forumId;
    }

    public void execute(final Callback<ActivityDetailResponse> callback) {
        // fetchForumBanner only ever invokes onSuccess, so the caller hears of received responses
        // but not of failures.
        api.fetchForumBanner(forumId, new Callback<ActivityDetailResponse>() {
            @Override
            public void onSuccess(ActivityDetailResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
