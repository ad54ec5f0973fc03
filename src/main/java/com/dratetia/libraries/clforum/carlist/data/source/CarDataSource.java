/*
 * Fetches one car type's row model by id through the forum API. The request runs asynchronously,
 * and the callback receives either the response or the failure.
 */
package com.dratetia.libraries.clforum.carlist.data.source;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Callback;

/**
 * A picked car type as a car list shows it (carlist/car).
 */
public class CarDataSource {

    /**
     * carId is passed on unchanged; the callback decides what a bad response leads to.
     */
    public void loadCar(String carId, final Callback<DataResponse<CarListCarModel>> callback) {
        ApiFactory.create(ForumApi.class).getCarListCar(carId).enqueue(callback);
    }
}
