package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.forum.ForumBanner;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

/**
 * Fetches a ForumBanner for one forum id.
 */
public class ForumDetailRequest {
    private String forumId;
    private ForumMiscApi api = ForumMiscApi.getInstance();

    public void setParams(String forumId) {
        this.forumId = forumId;
    }

    public void execute(final Callback<ForumBanner> callback) {
        // Through fetchForumBanner, onError here is never reached from the network layer.
        api.fetchForumBanner(forumId, new Callback<ForumBanner>() {
            @Override
            public void onSuccess(ForumBanner response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
