/*
 * Fetches a topic's summary from ForumApi and hands the result to the forum Callback. One lazily
 * created shared instance holds a ForumApi built once in its constructor.
 */
package com.dratetia.libraries.clforum.information.data.remote.api;

import retrofit2.Call;
import retrofit2.Response;

import android.text.TextUtils;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.support.network.ApiFactory;

public class ReplyListRequest {

    private ForumApi api;

    public ReplyListRequest() {
        this.api = ApiFactory.create(ForumApi.class);
    }

    private static class InstanceHolder {
        private static ReplyListRequest instance = new ReplyListRequest();
    }

    public static ReplyListRequest getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * tid is the topic id. A null or empty value returns early, and the callback is never called.
     */
    public void fetchSummary(String tid, final Callback<AtlasModel> callback) {
        if (TextUtils.isEmpty(tid)) {
            return;
        }

        api.fetchTopicSummary(tid).enqueue(new retrofit2.Callback<AtlasModel>() {
            @Override
            public void onResponse(Call<AtlasModel> call, Response<AtlasModel> response) {
                // The body is forwarded even when the HTTP status is an error, in which case it is
                // null. InfoLoader passes it on unchanged.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AtlasModel> call, Throwable t) {
                callback.onError(t);
            }
        });
    }
}
