/*
 * Response whose data lists BrandInfo entries; getData returns null when it is absent.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The hot brands of a region.
 */
public class HotBrandList extends ApiResponse {
    private List<BrandInfo> data;

    public List<BrandInfo> getData() {
        return data;
    }
}
