/*
 * Passes one forum id to ForumMiscApi.fetchForumRules on execute and relays the ActivityResponse
 * or the Throwable to the caller.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.activity.ActivityResponse;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

public class TopicRequest {
    private String forumId;
    private ForumMiscApi api = ForumMiscApi.getInstance();

    public void setParams(String forumId) {
        this.forumId = forumId;
    }

    public void execute(final Callback<ActivityResponse> callback) {
        // forumId is not checked, so a null value, whether set by setParams or never set, is sent
        // as it is.
        api.fetchForumRules(forumId, new Callback<ActivityResponse>() {
            @Override
            public void onSuccess(ActivityResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
