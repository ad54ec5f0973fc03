/*
 * Queues an asynchronous fetch of one topic by its tid through a forum API client. The callback
 * gets the response or the failure.
 */
package com.dratetia.libraries.clforum.carlist.data.source;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.carlist.CarListTopicModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Callback;

/**
 * A car list topic with its cars (carlist/topic), for editing it.
 */
public class TopicDataSource {

    /**
     * Each call queues a new request, and the result is not kept here.
     */
    public void loadTopic(String tid, final Callback<CarListTopicModel> callback) {
        ApiFactory.create(ForumApi.class).getCarListTopic(tid).enqueue(callback);
    }
}
