/*
 * data is the list of tags, held in a public field.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The feature tags.
 */
public class CarTagResponse extends ApiResponse {
    public List<CarTagModel> data;
}
