package com.dratetia.libraries.clforum.api;

import a.b_2;
import a.d;
import a.l;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.activity.ActivityResponse;
import com.dratetia.libraries.clforum.model.forum.ForumBanner;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.service.ForumService;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.cache.EmptyCallback;

/**
 * Singleton front for the remaining forum endpoints. Each method forwards one ForumService call to
 * a Callback.
 */
public class ForumMiscApi {
    /**
     * Separate service instance from the one in ForumApi.
     */
    private ForumService api = ApiFactory.create(ForumService.class);

    public static ForumMiscApi getInstance() {
        return ForumMiscApi.InstanceHolder.INSTANCE;
    }

    public void fetchForumNotice(String targetId, String tid, String type, final Callback<TopicDetailModel> callback) {
        // Forwards the three ids unchanged to fetchTopicDetail.
        api.fetchTopicDetail(targetId, tid, type).a(new d<TopicDetailModel>() {
            @Override
            public void onResponse(b_2<TopicDetailModel> call, l<TopicDetailModel> response) {
                callback.onSuccess(response.b());
            }

            @Override
            public void onFailure(b_2<TopicDetailModel> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void fetchForumBanner(String tid, final Callback<ForumBanner> callback) {
        // Only onResponse is overridden here, so this method itself never calls callback.onError.
        api.fetchActivityByTid(tid).a(new EmptyCallback<ForumBanner>() {

            @Override
            public void onResponse(b_2<ForumBanner> call, l<ForumBanner> response) {
                // Called for every response that arrives; response.b() may still need checking by
                // the caller.
                callback.onSuccess(response.b());
            }
        });
    }

    public void fetchForumRules(String targetId, final Callback<ActivityResponse> callback) {
        api.fetchActivityInfo(targetId).a(new d<ActivityResponse>() {
            @Override
            public void onResponse(b_2<ActivityResponse> call, l<ActivityResponse> response) {
                callback.onSuccess(response.b());
            }

            @Override
            public void onFailure(b_2<ActivityResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void fetchForumSignIn(String targetId, int status, String action, final Callback<ActionResponse> callback) {
        // deleteActivity takes status before action, matching this method's order.
        api.deleteActivity(targetId, status, action).a(new d<ActionResponse>() {
            @Override
            public void onResponse(b_2<ActionResponse> call, l<ActionResponse> response) {
                callback.onSuccess(response.b());
            }

            @Override
            public void onFailure(b_2<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void fetchForumLevel(String targetId, String level, int status, final Callback<ActionResponse> callback) {
        // deleteTopic receives status before level, the reverse of this method's parameter order.
        api.deleteTopic(targetId, status, level).a(new d<ActionResponse>() {
            @Override
            public void onResponse(b_2<ActionResponse> call, l<ActionResponse> response) {
                callback.onSuccess(response.b());
            }

            @Override
            public void onFailure(b_2<ActionResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call.
     */
    private static class InstanceHolder {
        private static ForumMiscApi INSTANCE = new ForumMiscApi();
    }
}
