/*
 * Sends an admire request for the topic set through setTopicId, using the shared
 * PostDetailRequest. The result or error is forwarded unchanged.
 */
package com.dratetia.libraries.clforum.information.data.loader;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.information.data.remote.api.PostDetailRequest;
import com.dratetia.libraries.clforum.model.ActionResponse;

public class TopicLoader {

    private String topicId;
    private PostDetailRequest postDetailRequest;

    public TopicLoader() {
        postDetailRequest = PostDetailRequest.getInstance();
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Each call starts a new asynchronous request, and the callback runs when Retrofit delivers
     * the result, not during load.
     */
    public void load(final Callback<ActionResponse> callback) {
        postDetailRequest.admireTopic(topicId, new Callback<ActionResponse>() {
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
