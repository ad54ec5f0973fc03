/*
 * Stores four values and on execute passes them unchanged to ForumApi.fetchForumPosts as targetId,
 * tid, status and action.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

public class CreateRequest {
    private String name;
    private String kind;
    private int count;
    private String note;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String name, String kind, int count, String note) {
        this.name = name;
        this.kind = kind;
        this.count = count;
        this.note = note;
    }

    /**
     * No values are checked; if setParams was never called, the strings go as null and count as 0.
     */
    public void execute(final Callback<ActionResponse> callback) {
        api.fetchForumPosts(name, kind, count, note, new Callback<ActionResponse>() {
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
