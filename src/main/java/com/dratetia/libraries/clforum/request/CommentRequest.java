/*
 * Holds a thread id and content set by setParams, then sends them through
 * ForumApi.fetchForumDetail when execute is called.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

import android.text.TextUtils;

public class CommentRequest {
    private String threadId;
    private String content;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String threadId, String content) {
        this.content = content;
        this.threadId = threadId;
    }

    public void execute(final Callback<ActionResponse> callback) {
        // TextUtils.isEmpty is true for null or zero-length text, so a missing value ends execute
        // without a request and without calling the callback.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(threadId)) return;

        api.fetchForumDetail(threadId, content, new Callback<ActionResponse>() {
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
