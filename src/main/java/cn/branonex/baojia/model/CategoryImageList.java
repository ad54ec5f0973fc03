/*
 * data is one page of a category's photos, in the same CarPicModel used by CarPictureResponse.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The photos of one category, a page of them.
 */
public class CategoryImageList extends ApiResponse {
    private List<CarPicModel> data;

    public List<CarPicModel> getData() {
        return data;
    }
}
