/*
 * The nested read-only types mirror the JSON: data holds a list, and each CarListItem gives a
 * series' name, id, picture and dealer price as strings. Unlike CarItem, an item here has no brand
 * or tag.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * One page of series picked by level, price and country.
 */
public class CarListResponse2 extends ApiResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /** The page. */
    public static class Data {
        private List<CarListItem> list;

        public List<CarListItem> getList() {
            return list;
        }
    }

    /** A series of the page. */
    public static class CarListItem {
        private String name;
        private String serialID;
        private String picture;
        private String dealerPrice;

        public String getName() {
            return name;
        }

        public String getSerialID() {
            return serialID;
        }

        public String getPicture() {
            return picture;
        }

        public String getDealerPrice() {
            return dealerPrice;
        }
    }
}
