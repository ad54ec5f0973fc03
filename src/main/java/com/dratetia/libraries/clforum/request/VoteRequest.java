/*
 * Takes a thread id and a flag and forwards them in the same order to ForumApi.fetchForumStatus on
 * execute.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

public class VoteRequest {
    private String threadId;
    private String flag;
    private ForumApi api = ForumApi.getInstance();

    public void setParams(String threadId, String flag) {
        this.threadId = threadId;
        this.flag = flag;
    }

    public void execute(final Callback<ActionResponse> callback) {
        // The result goes straight to the caller's onSuccess, including a null body on an HTTP
        // error status.
        api.fetchForumStatus(threadId, flag, new Callback<ActionResponse>() {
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
