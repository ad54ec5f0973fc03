/*
 * Fetches one topic's summary through the shared ReplyListRequest and passes the result or error
 * unchanged to the caller's callback. setTopicId must be called before load.
 */
package com.dratetia.libraries.clforum.information.data.loader;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.information.data.remote.api.ReplyListRequest;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;

public class InfoLoader {

    private String topicId;
    private ReplyListRequest replyListRequest;

    public InfoLoader() {
        replyListRequest = ReplyListRequest.getInstance();
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * If the stored topic id is null or empty, ReplyListRequest returns early and neither callback
     * method is ever called.
     */
    public void load(final Callback<AtlasModel> callback) {
        replyListRequest.fetchSummary(topicId, new Callback<AtlasModel>() {

            @Override
            public void onSuccess(AtlasModel atlasModel) {
                callback.onSuccess(atlasModel);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
