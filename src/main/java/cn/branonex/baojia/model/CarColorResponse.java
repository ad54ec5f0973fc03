/*
 * data maps each model year key to that year's list of colours.
 */
package cn.branonex.baojia.model;

import java.util.List;
import java.util.Map;

/**
 * The body colours of a series by model year.
 */
public class CarColorResponse extends ApiResponse {
    private Map<String, List<CarColor>> data;

    public Map<String, List<CarColor>> getData() {
        return data;
    }
}
