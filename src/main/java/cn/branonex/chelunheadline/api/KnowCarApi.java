/*
 * Declares the car-recognition call, a GET that sends an image URL as a query parameter and
 * returns raw JSON under the car-owner service configuration.
 */
package cn.branonex.chelunheadline.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

import com.dratetia.support.network.ServiceConfig;
import com.google.gson.JsonObject;

@ServiceConfig(name = "http://carowner.api.example/", path = "http://carowner-pre.api.example/", group = "http://carowner-test.api.example/", tag = "car_owners_service")
public interface KnowCarApi {

    /**
     * 识别车辆接口
     */
    @GET("KnowCar/create")
    Call<JsonObject> createKnowCar(@Query("img_url") String imgUrl);
}
