/*
 * Maps the car type reply as a list of brands. Each brand is itself a CarModel and keeps its
 * series in list, so one type serves both levels of the picker.
 */
package cn.branonex.chelunheadline.model.main;

import cn.branonex.chelunheadline.model.ApiResult;

import java.util.List;

/**
 * Reply of CommunityApi.getCarTypes (common/cartype): the brands, each with its car series.
 */
public class CarTypeListModel extends ApiResult {
    private List<Brand> data;

    public List<Brand> getData() {
        return data;
    }

    /**
     * A brand; list holds its series, each naming the brand as its parentCategoryName.
     */
    public static class Brand extends CarModel {
        private List<CarModel> list;

        public List<CarModel> getList() {
            return list;
        }
    }
}
