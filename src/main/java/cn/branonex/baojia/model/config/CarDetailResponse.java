/*
 * Response whose data lists CarCompareItem entries, each a car type with its parameter values;
 * null when absent.
 */
package cn.branonex.baojia.model.config;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * Car types with their parameter values.
 */
public class CarDetailResponse extends ApiResponse {
    private List<CarCompareItem> data;

    public List<CarCompareItem> getData() {
        return data;
    }
}
