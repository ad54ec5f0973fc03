/*
 * Read-only view of a city whose subList returns child cities, so instances form a tree.
 */
package cn.branonex.chelunheadline.model;

import java.util.List;

public interface CityInfo {
    String cityId();
    String cityName();
    long cityCode();
    String gdCode();
    List<CityInfo> subList();
}
