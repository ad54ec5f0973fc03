/*
 * Saves three values and sends them through ForumMiscApi.fetchForumSignIn when execute runs.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

public class ListRequest {
    private String forumId;
    private String sortOrder;
    private int page;
    private ForumMiscApi api = ForumMiscApi.getInstance();

    /**
     * The action argument is stored in sortOrder and status in page; execute passes page back as
     * status and sortOrder as action.
     */
    public void setParams(String forumId, String action, int status) {
        this.forumId = forumId;
        this.sortOrder = action;
        this.page = status;
    }

    public void execute(final Callback<ActionResponse> callback) {
        api.fetchForumSignIn(forumId, page, sortOrder, new Callback<ActionResponse>() {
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
