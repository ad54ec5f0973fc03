/*
 * A reply model whose areas nest through sub_list, each one exposed as a CityInfo.
 */
package cn.branonex.chelunheadline.model.dratetia;

import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.CityInfo;

import java.util.Collections;
import java.util.List;

/**
 * Reply of CommunityApi.getAreaList (common/area): the provinces, each with its cities.
 */
public class AreaListModel extends ApiResult {
    /**
     * Null when the reply carries no data.
     */
    private List<Area> data;

    public List<Area> getData() {
        return data;
    }

    /**
     * One area of the list; sub_list holds its cities (empty for a city).
     */
    public static class Area implements CityInfo {
        private String city_id;
        private String city_name;
        private long city_code;
        private String gd_code;
        private List<Area> sub_list;

        @Override
        public String cityId() {
            return city_id;
        }

        @Override
        public String cityName() {
            return city_name;
        }

        @Override
        public long cityCode() {
            return city_code;
        }

        @Override
        public String gdCode() {
            return gd_code;
        }

        @Override
        public List<CityInfo> subList() {
            // Wraps without copying. The unmodifiable view also lets a List<Area> be typed as
            // List<CityInfo>. A missing sub_list gives null rather than an empty list.
            return sub_list == null ? null : Collections.<CityInfo>unmodifiableList(sub_list);
        }
    }
}
