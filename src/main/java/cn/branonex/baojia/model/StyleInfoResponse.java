/*
 * Response read through public fields: data names the car type and its series by id and name, and
 * keeps price as a string.
 */
package cn.branonex.baojia.model;

/**
 * A car type in a city: its name, series and guide price (万).
 */
public class StyleInfoResponse extends ApiResponse {
    public StyleInfo data;

    /** The car type. */
    public static class StyleInfo {
        public String car_id;
        public String car_name;
        public String serialID;
        public String serialName;
        public String allSpell;
        public String price;
    }
}
