/*
 * Wraps the api2 ForumApi Retrofit interface in one shared instance and adapts each of its calls
 * to the library's two-method Callback. Every public method builds one Call from the shared proxy
 * and enqueues it, so the call runs asynchronously. When it finishes, the method forwards either
 * response.body() to onSuccess or the Throwable to onError. Callers obtain the instance only
 * through getInstance, and the nested InstanceHolder creates it on first use. No method keeps
 * state between calls, so several requests can be in flight on the same proxy.
 */
package com.dratetia.libraries.clforum.api;

import retrofit2.Call;
import retrofit2.Response;


import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.support.network.ApiFactory;

public class ForumApi {
    /**
     * Proxy built by ApiFactory from the api2 interface; every method below issues its call
     * through it.
     */
    private com.dratetia.libraries.clforum.api2.ForumApi api = ApiFactory.create(com.dratetia.libraries.clforum.api2.ForumApi.class);

    /**
     * Private, so callers can get an instance only through getInstance.
     */
    private ForumApi() {

    }

    /**
     * The JVM initializes InstanceHolder, and so constructs ForumApi, only when this method first
     * touches it.
     */
    public static ForumApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Argument order is reversed here: setGoodAnswer receives content first and threadId second.
     */
    public void fetchForumDetail(String threadId, String content, final Callback<ActionResponse> callback) {
        api.setGoodAnswer(content, threadId).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                // Called for every response that arrives, whatever its status; response.body() is
                // passed on unchecked.
                callback.onSuccess(response.body());
            }

            // Retrofit calls onFailure instead of onResponse for network errors or failures while
            // handling the response; the raw Throwable goes to onError.
            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void fetchForumStatus(String threadId, String flag, final Callback<ActionResponse> callback) {
        api.unadmirePost(threadId, flag).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * An HTTP error status still reaches onSuccess, and Retrofit's body() is null for an
     * unsuccessful response.
     */
    public void fetchForumUsers(String threadId, String userId, final Callback<ActionResponse> callback) {
        api.admirePost(threadId, userId).enqueue(new retrofit2.Callback<ActionResponse>() {

            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void fetchForumTopics(String targetId, String tid, final Callback<ActionResponse> callback) {
        api.deletePost(targetId, tid).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * deleteManagedPost receives all four values in the order this method takes them.
     */
    public void fetchForumPosts(String targetId, String tid, int status, String action, final Callback<ActionResponse> callback) {
        api.deleteManagedPost(targetId, tid, status, action).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * The first two values are swapped: unbanUser gets tid, then targetId, then hashtag.
     */
    public void fetchForumRelation(String targetId, String tid, String hashtag, final Callback<ActionResponse> callback) {
        api.unbanUser(tid, targetId, hashtag).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * sort moves to the last position, so fetchTopicList receives step, targetId, tid, type,
     * sortId, sequence, hashtag, sort.
     */
    public void fetchThreadList(String step, String targetId, String tid,
                                String type, String sortId, String sort, String sequence, String hashtag, final Callback<ReplyToMeResponse> callback) {
        api.fetchTopicList(step, targetId, tid, type, sortId, sequence, hashtag, sort).enqueue(new retrofit2.Callback<ReplyToMeResponse>() {

            @Override
            public void onResponse(Call<ReplyToMeResponse> call, Response<ReplyToMeResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ReplyToMeResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Same argument reordering as fetchThreadList, but it calls fetchTopicListCached;
     * PostListRequest chooses between the two.
     */
    public void fetchThreadListPaged(String step, String targetId, String tid,
                                     String type, String sortId, String sort, String sequence, String hashtag, final Callback<ReplyToMeResponse> callback) {
        api.fetchTopicListCached(step, targetId, tid, type, sortId, sequence, hashtag, sort).enqueue(new retrofit2.Callback<ReplyToMeResponse>() {

            @Override
            public void onResponse(Call<ReplyToMeResponse> call, Response<ReplyToMeResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ReplyToMeResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Holder for the lazily created instance; Java runs its static initializer once, when the
     * class is first used.
     */
    private static class InstanceHolder {
        private static ForumApi INSTANCE = new ForumApi();
    }
}
