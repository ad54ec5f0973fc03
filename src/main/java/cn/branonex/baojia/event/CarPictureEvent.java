/*
 * Carries one message between the series page's tabs. Each setter returns the same event, so a
 * sender can chain them. Only the fields its eventId uses are set, and the rest stay null or 0.
 */
package cn.branonex.baojia.event;

/**
 * What the series page's tabs tell each other: 14300 the car type chosen first (bbsCarId), 14100
 * the place and size of a pressed "add to compare" button (location on screen), 14200 the tab to
 * show (value, its index).
 */
public class CarPictureEvent {
    public int eventId;
    public String bbsCarId;
    public int[] location;
    public int width;
    public int height;
    public String value;

    public CarPictureEvent setType(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public CarPictureEvent setCarId(String carId) {
        this.bbsCarId = carId;
        return this;
    }

    public CarPictureEvent setLocation(int[] location) {
        // Keeps the array itself, not a copy, so later changes to the sender's array show through
        // here.
        this.location = location;
        return this;
    }

    public CarPictureEvent setWidth(int width) {
        this.width = width;
        return this;
    }

    public CarPictureEvent setHeight(int height) {
        this.height = height;
        return this;
    }

    public CarPictureEvent setValue(String value) {
        this.value = value;
        return this;
    }
}
