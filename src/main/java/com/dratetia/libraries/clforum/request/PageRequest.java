/*
 * Stores a forum id, level and status and forwards them to ForumMiscApi.fetchForumLevel on
 * execute.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

public class PageRequest {
    private String forumId;
    private int page;
    private String kind;

    private ForumMiscApi api = ForumMiscApi.getInstance();

    /**
     * level is stored in kind and status in page; execute passes them in that order, and
     * fetchForumLevel then puts status ahead of level.
     */
    public void setParams(String forumId, String level, int status) {
        this.forumId = forumId;
        this.kind = level;
        this.page = status;
    }

    public void execute(final Callback<ActionResponse> callback) {
        api.fetchForumLevel(forumId, kind, page, new Callback<ActionResponse>() {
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
