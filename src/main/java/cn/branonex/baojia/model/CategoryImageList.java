package cn.branonex.baojia.model;

/**
 * The photos of one category.
 */
public class CategoryImageList extends ApiResponse {
}
