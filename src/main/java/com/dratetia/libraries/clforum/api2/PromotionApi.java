/*
 * Retrofit declaration of a single GET that fetches settings, filtered by code, updated_at and
 * type, as a DataResponse wrapping InfoListResponse.
 */
package com.dratetia.libraries.clforum.api2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.support.network.ServiceConfig;

/**
 * Unlike the upload services, ServiceConfig here sets no path, only name, group and priority.
 */
@ServiceConfig(name = "https://promotion.example/", group = "http://promotion-test.example/", priority = 1)
public interface PromotionApi {

    /**
     * 获得 settings
     */
    @GET("Operation/GetSettings" )
    Call<DataResponse<InfoListResponse>> fetchSettings(
            @Query("code" ) String code,
            @Query("updated_at" ) long time,
            @Query("type" ) String type
    );

}
