/*
 * data is the list of CarItem series itself, with no page wrapper.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A list of series (hot sales, a tag).
 */
public class CarListResponse3 extends ApiResponse {
    public List<CarItem> data;
}
