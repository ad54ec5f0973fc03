/*
 * Fetches a series' information through the car-price API; the caller's callback receives either
 * the answer or the failure.
 */
package cn.branonex.baojia.utils;

import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarSeriesResponse;

import com.dratetia.support.network.ApiFactory;

import retrofit2.Callback;

/**
 * The series' own information (its name), as the review screens ask for it.
 */
public class CarSeriesApi {

    public static void getSeriesInfo(String seriesId, Callback<CarSeriesResponse> callback) {
        ApiFactory.create(CarPriceApi.class).getModelInfo(seriesId).enqueue(callback);
    }
}
