/*
 * Carries three values into ForumMiscApi.fetchForumNotice, which sends them as targetId, tid and
 * type.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.api.ForumMiscApi;

public class ForumInfoRequest {
    private String forumId;
    private String name;
    private String kind;
    private ForumMiscApi api = ForumMiscApi.getInstance();

    public void setParams(String forumId, String name, String kind) {
        this.forumId = forumId;
        this.name = name;
        this.kind = kind;
    }

    public void execute(final Callback<TopicDetailModel> callback) {
        // name becomes tid and kind becomes type; none of the three is validated before sending.
        api.fetchForumNotice(forumId, name, kind, new Callback<TopicDetailModel>() {
            @Override
            public void onSuccess(TopicDetailModel response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }
}
