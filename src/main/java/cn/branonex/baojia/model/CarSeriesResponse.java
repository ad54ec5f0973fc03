/*
 * data is a single CarSerial, not a list.
 */
package cn.branonex.baojia.model;

/**
 * A series with its car types.
 */
public class CarSeriesResponse extends ApiResponse {
    private CarSerial data;

    public CarSerial getData() {
        return data;
    }
}
