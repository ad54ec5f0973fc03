/*
 * Three strings filled by Gson from the keys car_id, car_name and cover; the same class serves as
 * each car entry of CarListTopicModel.
 */
package com.dratetia.libraries.clforum.model.carlist;

/**
 * A car type in a car list (carlist/car, carlist/topic): its id, name and its series' picture.
 */
public class CarListCarModel {
    private String car_id;
    private String car_name;
    private String cover;

    public String getCar_id() {
        return car_id;
    }

    public String getCar_name() {
        return car_name;
    }

    public String getCover() {
        return cover;
    }
}
