/*
 * Response whose data holds the page marker as a string, that page's media reviews, and a summary
 * title, score, count and scored sections, all read through public fields.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * A page of media reviews.
 */
public class PraiseListPage extends ApiResponse {
    public Data data;

    /** The page and the score summary. */
    public static class Data {
        public String page;
        public List<CarPraise> list;
        public String comment_title;
        public String comment_score;
        public String comment_count;
        public List<PraiseDetail> score_detail;
    }
}
