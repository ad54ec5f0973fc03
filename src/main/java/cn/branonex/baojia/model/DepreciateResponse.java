/*
 * Response nested two levels deep: data wraps an object whose list holds items, each carrying a
 * single content string, so readers must null-check both data and list before iterating.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The rotating price-cut results.
 */
public class DepreciateResponse extends ApiResponse {
    private DepreciateData data;

    public DepreciateData getData() {
        return data;
    }

    /** The results. */
    public static class DepreciateData {
        private List<DepreciateItem> list;

        public List<DepreciateItem> getList() {
            return list;
        }
    }

    /** One result. */
    public static class DepreciateItem {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
