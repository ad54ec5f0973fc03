/*
 * count is the total number of matching series, while list holds only the current page, so count
 * can exceed the list's size.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The selector result: how many series match, and one page of them.
 */
public class ChooseCarResponse extends ApiResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /** The count and the page. */
    public static class Data {
        private int count;
        private List<FindCarResultTypeModel> list;

        public int getCount() {
            return count;
        }

        public List<FindCarResultTypeModel> getList() {
            return list;
        }
    }
}
