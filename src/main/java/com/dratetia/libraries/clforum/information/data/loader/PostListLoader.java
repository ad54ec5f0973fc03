/*
 * Holds the parameters for one page of a topic's post list. On load it passes them to the shared
 * PostListRequest and relays success or error to the caller. setParams must come before load,
 * since every field starts unset.
 */
package com.dratetia.libraries.clforum.information.data.loader;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.information.data.remote.api.PostListRequest;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;

public class PostListLoader {

    private String topicId;
    private Context context;
    private int type;
    private int page;
    private String extra;

    private PostListRequest postListRequest;

    public PostListLoader() {
        postListRequest = PostListRequest.getInstance();
    }

    public void setParams(String topicId, Context context, int type, int page, String extra) {
        this.topicId = topicId;
        this.context = context;
        this.type = type;
        this.page = page;
        this.extra = extra;
    }

    public void load(final PostListRequest.Callback<ReplyToMeResponse> callback) {
        // Returns without calling the callback when the context is missing or the topic id is null
        // or empty, so the caller gets no error in that case.
        if (context == null  || TextUtils.isEmpty(topicId)) {
            return;
        }

        // extra is sent as the post id argument, and null is sent for the unused cid argument.
        postListRequest.fetchPostList(context, type, new PostListRequest.Callback<ReplyToMeResponse>() {
            @Override
            public void onSuccess(ReplyToMeResponse replyToMeResponse) {
                callback.onSuccess(replyToMeResponse);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, topicId, null, page, extra);
    }

}
