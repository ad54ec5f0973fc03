/*
 * Stores three strings and sends them through ForumApi.fetchForumRelation on execute.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

public class PostRequest {
    private String subject;
    private String body;
    private String extra;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String subject, String body, String extra) {
        this.body = body;
        this.subject = subject;
        this.extra = extra;
    }

    public void execute(final Callback<ActionResponse> callback) {
        // subject travels as targetId and body as tid, so unbanUser receives body first, subject
        // second, then extra.
        api.fetchForumRelation(subject, body, extra, new Callback<ActionResponse>() {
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
