/*
 * Wraps the admire and unadmire endpoints of ForumApi and turns Retrofit's asynchronous callbacks
 * into the forum Callback interface. One shared instance is held lazily in a holder class. Its
 * ForumApi is created once in the constructor and reused for every call.
 */
package com.dratetia.libraries.clforum.information.data.remote.api;

import retrofit2.Call;
import retrofit2.Response;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.support.network.ApiFactory;

public class PostDetailRequest {

    private ForumApi api;

    public PostDetailRequest() {
        api = ApiFactory.create(ForumApi.class);
    }

    /**
     * The holder class is only initialized on the first getInstance call, so the instance and its
     * ForumApi are built then, once. The JVM's class initialization keeps that thread-safe.
     */
    private static class InstanceHolder {
        private static PostDetailRequest instance = new PostDetailRequest();
    }

    public static PostDetailRequest getInstance() {
        return InstanceHolder.instance;
    }

    public void admireTopic(String topicId, Callback<ActionResponse> callback) {
        api.admireTopic(topicId).enqueue(new retrofit2.Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                // Any HTTP response reaches onSuccess, including error codes, and body() is null
                // when the status is not successful. onFailure only covers network or conversion
                // failures.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void unadmireTopic(String topicId, Callback<ActionResponse> callback) {
        api.unadmireTopic(topicId).enqueue(new retrofit2.Callback<ActionResponse>() {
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
}
