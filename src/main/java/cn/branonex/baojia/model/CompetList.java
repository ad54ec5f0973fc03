/*
 * Wraps a response whose data is a list of competing series, each holding a display name, a
 * picture reference and a serial id as strings; there are no setters or constructor, so the fields
 * are filled from outside.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The competitors of a series.
 */
public class CompetList extends ApiResponse {
    private List<CompetSeries> data;

    public List<CompetSeries> getData() {
        return data;
    }

    /** A competing series. */
    public static class CompetSeries {
        private String name;
        private String picture;
        private String serialID;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getSerialID() {
            return serialID;
        }
    }
}
