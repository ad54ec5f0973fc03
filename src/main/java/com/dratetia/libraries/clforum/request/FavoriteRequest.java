/*
 * Keeps a thread id and a user id from setParams and forwards them to ForumApi.fetchForumUsers on
 * execute.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

public class FavoriteRequest {
    private String threadId;
    private String userId;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String threadId, String userId) {
        this.threadId = threadId;
        this.userId = userId;
    }

    public void execute(final Callback<ActionResponse> callback) {
        // Unlike CommentRequest there is no emptiness check, so null values reach the api as they
        // are.
        api.fetchForumUsers(threadId, userId, new Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
