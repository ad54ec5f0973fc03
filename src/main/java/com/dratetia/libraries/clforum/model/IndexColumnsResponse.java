/*
 * Gson fills data with the list of columns, and each Column's id and name come from JSON keys of
 * the same names.
 */
package com.dratetia.libraries.clforum.model;

import java.util.List;

/**
 * The home screen's news channels (Headline/getIndexColumn).
 */
public class IndexColumnsResponse extends ActionResponse {
    private List<Column> data;

    public List<Column> getData() {
        return data;
    }

    public static class Column {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
