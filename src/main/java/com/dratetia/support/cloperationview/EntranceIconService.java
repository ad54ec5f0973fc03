/*
 * Retrofit interface for the two GET endpoints used here: fetching an icon description by iconId,
 * and reporting by iconId that it was shown, with an empty response body.
 */
package com.dratetia.support.cloperationview;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

import com.dratetia.support.network.ServiceConfig;

@ServiceConfig(name = "http://app.example/", group = "http://app-test.example/")
interface EntranceIconService {
    @GET("entranceIcon/geticon")
    Call<IconResponse> fetchIcon(@Query("iconId") String iconId);

    @GET("entranceIcon/report")
    Call<Void> reportIcon(@Query("iconId") String iconId);
}
