/*
 * Follows the same pattern as ForumApi for a second group of api2 calls. A holder-created instance
 * exposes methods that each enqueue one Retrofit call and pass response.body() or the Throwable to
 * the library Callback. fetchForumBanner differs because it uses EmptyCallback and overrides only
 * onResponse, so that path reports responses but not failures.
 */
package com.dratetia.libraries.clforum.api;

import retrofit2.Call;
import retrofit2.Response;


import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.activity.ActivityResponse;
import com.dratetia.libraries.clforum.model.forum.ActivityDetailResponse;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.cache.EmptyCallback;

public class ForumMiscApi {
    /**
     * Obtained from ApiFactory.create on its own, apart from ForumApi's field.
     */
    private com.dratetia.libraries.clforum.api2.ForumApi api = ApiFactory.create(com.dratetia.libraries.clforum.api2.ForumApi.class);

    /**
     * Returns the instance created when InstanceHolder is first initialized.
     */
    public static ForumMiscApi getInstance() {
        return ForumMiscApi.InstanceHolder.INSTANCE;
    }

    /**
     * Enqueues fetchTopicDetail with targetId, tid and type in the order given.
     */
    public void fetchForumNotice(String targetId, String tid, String type, final Callback<TopicDetailModel> callback) {
        api.fetchTopicDetail(targetId, tid, type).enqueue(new retrofit2.Callback<TopicDetailModel>() {
            @Override
            public void onResponse(Call<TopicDetailModel> call, Response<TopicDetailModel> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<TopicDetailModel> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Failures are left to EmptyCallback's own onFailure; this method never calls
     * callback.onError.
     */
    public void fetchForumBanner(String tid, final Callback<ActivityDetailResponse> callback) {
        api.fetchActivityByTid(tid).enqueue(new EmptyCallback<ActivityDetailResponse>() {

            @Override
            public void onResponse(Call<ActivityDetailResponse> call, Response<ActivityDetailResponse> response) {
                // Called for every response that arrives; response.body() may still need checking by
                // the caller.
                callback.onSuccess(response.body());
            }
        });
    }

    /**
     * Enqueues fetchActivityInfo for one targetId and forwards the body to onSuccess; the body is
     * null on an HTTP error status.
     */
    public void fetchForumRules(String targetId, final Callback<ActivityResponse> callback) {
        api.fetchActivityInfo(targetId).enqueue(new retrofit2.Callback<ActivityResponse>() {
            @Override
            public void onResponse(Call<ActivityResponse> call, Response<ActivityResponse> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActivityResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * deleteActivity takes targetId, status, action, which matches this method's order.
     */
    public void fetchForumSignIn(String targetId, int status, String action, final Callback<ActionResponse> callback) {
        api.deleteActivity(targetId, status, action).enqueue(new retrofit2.Callback<ActionResponse>() {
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
     * The last two values are reordered: deleteTopic receives status before level.
     */
    public void fetchForumLevel(String targetId, String level, int status, final Callback<ActionResponse> callback) {
        api.deleteTopic(targetId, status, level).enqueue(new retrofit2.Callback<ActionResponse>() {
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

    private static class InstanceHolder {
        private static ForumMiscApi INSTANCE = new ForumMiscApi();
    }
}
