/*
 * Response whose data lists every FindCarCategoryModel; getData returns null when it is absent.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The selector categories.
 */
public class QueryConfigResponse extends ApiResponse {
    private List<FindCarCategoryModel> data;

    public List<FindCarCategoryModel> getData() {
        return data;
    }
}
