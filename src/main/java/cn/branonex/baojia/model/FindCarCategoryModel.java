/*
 * One selector category as received. key matches a FindCarConditionModel field name such as price,
 * model_level or country, name is its label, and list holds its options.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A selector category (key price, model_level, country, ...) and its options.
 */
public class FindCarCategoryModel {
    private String key;
    private String name;
    private List<FindCarContentModel> list;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<FindCarContentModel> getList() {
        return list;
    }
}
