/*
 * Response whose public data holds the page marker as a string and that page's owner reviews.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * A page of owners' reviews.
 */
public class PraiseList extends ApiResponse {
    public Data data;

    /** The page. */
    public static class Data {
        public String page;
        public List<PraiseComment> cl_praise;
    }
}
