/*
 * Response read through public fields: data bundles four independent lists, any of which may be
 * null if absent, so each needs its own check.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The car finder home: function tiles, activities, hot brands and condition tags.
 */
public class HomeDataResponse extends ApiResponse {
    public Data data;

    /** The home blocks. */
    public static class Data {
        public List<CommodityItem> boxList;
        public List<CommodityItem> activity;
        public List<BrandItem> brandTag;
        public List<ConditionTag> conditionTag;
    }
}
