/*
 * Retrofit interface with a single GET to badge/list whose answer is read into a BadgeListModel.
 */
package com.dratetia.libraries.clwelfare.api;

import com.dratetia.libraries.clwelfare.model.BadgeListModel;
import com.dratetia.support.network.ServiceConfig;

import retrofit2.Call;
import retrofit2.http.GET;

@ServiceConfig(name = "http://welfare.example/", path = "http://welfare-pre.example/", group = "http://welfare-test.example/")
public interface BadgeApi {

    @GET("badge/list")
    Call<BadgeListModel> getBadges();
}
