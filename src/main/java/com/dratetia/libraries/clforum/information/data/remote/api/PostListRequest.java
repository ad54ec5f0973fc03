/*
 * Fetches one page of a topic's replies from the post/byctime endpoint and reports the body or
 * failure through its own nested Callback interface. A single instance is exposed through a lazy
 * holder, but a new ForumApi is created for every fetch.
 */
package com.dratetia.libraries.clforum.information.data.remote.api;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.support.network.ApiFactory;

public class PostListRequest {

    public PostListRequest() {

    }

    private static class InstanceHolder {
        private static PostListRequest instance = new PostListRequest();
    }

    public static PostListRequest getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A callback type of its own, separate from the forum Callback used by the other request
     * classes.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onError(Throwable t);
    }

    /**
     * 按时间获取帖子回复列表网络数据。
     *
     * @param context  context。
     * @param type     列表类型。
     * @param callback 接口回调
     * @param topicId  帖子id。
     * @param cid      未使用。
     * @param page     页码。
     * @param postId   评论id。
     */
    public void fetchPostList(Context context, int type, final Callback<ReplyToMeResponse> callback, String topicId, String cid, int page, String postId) {
        // Returns without any callback when context is null or topicId is null or empty.
        if (context == null || TextUtils.isEmpty(topicId)) {
            return;
        }

        // The offset stays 0 unless type is 6, where it becomes (page - 1) * 20. For example, page
        // 3 gives offset 40 and page 1 gives 0.
        int pageIdx = 0;
        if (type == 6) {
            pageIdx = type == 1 || type == 2 ||
                    type == 3 || type == 5 ? 1 : page;
            pageIdx = (pageIdx - 1) * 20;
        }

        // The offset and a fixed page size of 20 are sent as strings. The cid argument is ignored
        // and null is sent in its place, while postId goes last.
        ApiFactory.create(ForumApi.class).fetchTopicList("post/byctime", null, topicId,
                String.valueOf(pageIdx), String.valueOf(20), null, null, postId
        ).enqueue(new retrofit2.Callback<ReplyToMeResponse>() {
            @Override
            public void onResponse(Call<ReplyToMeResponse> call, Response<ReplyToMeResponse> response) {
                // Non-2xx responses also arrive here, with a null body.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ReplyToMeResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }
}
