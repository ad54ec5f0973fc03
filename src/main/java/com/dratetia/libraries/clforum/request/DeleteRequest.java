/*
 * Collects a target id and a token, then asks ForumApi.fetchForumTopics to send them, using token
 * as its tid argument.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

import android.text.TextUtils;

public class DeleteRequest {
    private String targetId;
    private String token;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String targetId, String token) {
        this.targetId = targetId;
        this.token = token;
    }

    public void execute(final Callback<ActionResponse> callback) {
        // If either value is null or empty, execute stops silently: no call is enqueued and
        // neither callback method runs.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(token)) return;

        api.fetchForumTopics(targetId, token, new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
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
