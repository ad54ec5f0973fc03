/*
 * The data is a list of groups. Each group's GroupName heads its GroupList of CarItem series, and
 * both are read as public fields.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A master brand's series, grouped by make.
 */
public class BrandListResponse extends ApiResponse {
    private List<BrandGroup> data;

    public List<BrandGroup> getData() {
        return data;
    }

    /** One make and its series. */
    public static class BrandGroup {
        public String GroupName;
        public List<CarItem> GroupList;
    }
}
