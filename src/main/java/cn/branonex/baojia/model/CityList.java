/*
 * data is a public list of CityItem, one level at a time.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The provinces, or the cities of one.
 */
public class CityList extends ApiResponse {
    public List<CityItem> data;
}
