/*
 * Response whose data field is public and read directly, holding month strings.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The months of the hot-sales ranking, "yyyy-mm".
 */
public class DateList extends ApiResponse {
    public List<String> data;
}
