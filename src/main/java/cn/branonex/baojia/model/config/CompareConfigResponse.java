/*
 * Response whose data holds the top-level CarConfigItem groups, with each group's items nested in
 * params.
 */
package cn.branonex.baojia.model.config;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * The parameter list.
 */
public class CompareConfigResponse extends ApiResponse {
    private List<CarConfigItem> data;

    public List<CarConfigItem> getData() {
        return data;
    }
}
