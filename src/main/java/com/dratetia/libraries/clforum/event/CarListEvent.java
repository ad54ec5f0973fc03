/*
 * An immutable carrier for one picked car type id, taken from the picker's answer to the
 * presenter's car request.
 */
package com.dratetia.libraries.clforum.event;

/**
 * A car type picked for the car list being edited (posted on EventBus, handled by its presenter).
 */
public class CarListEvent {
    private final String carId;

    public CarListEvent(String carId) {
        this.carId = carId;
    }

    public String getCarId() {
        return carId;
    }
}
