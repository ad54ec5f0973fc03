/*
 * Asks the forum API for every tag group in one asynchronous request. Matching those groups
 * against the picked ids is left to the caller's callback.
 */
package com.dratetia.libraries.clforum.carlist.data.source;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.tag.TagListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Callback;

/**
 * The forum's tag groups (carlist/tags), whose names the car list's header shows.
 */
public class TagDataSource {

    public void loadTags(final Callback<TagListModel> callback) {
        ApiFactory.create(ForumApi.class).getTags().enqueue(callback);
    }
}
