/*
 * Response whose public data lists CarPraiseItem categories with their counts.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * The review categories.
 */
public class CategoryResponse extends ApiResponse {
    public List<CarPraiseItem> data;
}
