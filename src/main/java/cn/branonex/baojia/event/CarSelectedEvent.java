/*
 * A plain event: the picker fills its public fields directly before posting it.
 */
package cn.branonex.baojia.event;

/**
 * A car type chosen in the brand and car type pickers (posted on EventBus). Status -1: the series
 * has no car type to choose.
 */
public class CarSelectedEvent {

    public String carId;
    public String carTypeId;
    public String carName;
    public String seriesName;
    public String seriesLogo;
    public int status;

    /**
     * Returns carName; there is no separate field for the car type name.
     */
    public String getCarTypeName() {
        return carName;
    }
}
