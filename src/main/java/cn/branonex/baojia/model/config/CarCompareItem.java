/*
 * Extends CompareCar with the car type's parameter values, each naming its parameter by param_id,
 * and the series it belongs to; both are read-only.
 */
package cn.branonex.baojia.model.config;

import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.CompareCar;
import java.util.List;

/**
 * A car type with all its parameter values and its series.
 */
public class CarCompareItem extends CompareCar {
    private List<CarParamsDetailModel> params;
    private CarSerial serial;

    public List<CarParamsDetailModel> getParams() {
        return params;
    }

    public CarSerial getSerial() {
        return serial;
    }
}
