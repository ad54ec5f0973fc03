/*
 * Keeps one static activity for the whole process. load fetches it through WelfareApi and stores
 * it only when the answer succeeds, and getCurrentActivity returns whatever was last stored. The
 * request is asynchronous, so a caller that needs the fresh value must read it inside its next
 * callback.
 */
package com.dratetia.libraries.clwelfare.utils.activity;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.ActivityModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shop's current sales activity, as the server last gave it (null when there is none).
 */
public class ActivityHelper {

    /**
     * Starts null and is replaced only by a successful load, so a null body or a nonzero code
     * keeps the previous value.
     */
    private static ActivityModel.ActivityEntity currentActivity;

    public static ActivityModel.ActivityEntity getCurrentActivity() {
        return currentActivity;
    }

    /** Asks the server for the current activity, then runs next whatever the answer. */
    public static void load(final Runnable next) {
        ApiFactory.create(WelfareApi.class).getCurrentActivity().enqueue(new Callback<ActivityModel>() {
            @Override
            public void onResponse(Call<ActivityModel> call, Response<ActivityModel> response) {
                ActivityModel body = response.body();
                if (body != null && body.getCode() == 0) {
                    currentActivity = body.getData();
                }
                // next runs on success, on a rejected answer and on failure alike, so it must not
                // be null and cannot tell whether the value changed.
                next.run();
            }

            @Override
            public void onFailure(Call<ActivityModel> call, Throwable t) {
                next.run();
            }
        });
    }
}
