/*
 * Groups selector results by series: groupname labels the group and specitems lists its car types,
 * each with an id, name, description and price as strings. Everything is read-only and filled from
 * outside, so an absent specitems is null rather than an empty list.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A group of the selector result (a series) and its car types.
 */
public class FindCarResultTypeModel {
    private String groupname;
    private List<FindCarResultTypeDetailModel> specitems;

    public String getGroupname() {
        return groupname;
    }

    public List<FindCarResultTypeDetailModel> getSpecitems() {
        return specitems;
    }

    /** A car type of the result. */
    public static class FindCarResultTypeDetailModel {
        private String id;
        private String name;
        private String description;
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }
    }
}
