/*
 * Response read through public fields: data pairs the owners' reviews with their count, the media
 * reviews with their count and score string, and adds the category rates.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;
import java.util.List;

/**
 * The review summary of a series.
 */
public class PraiseIndex extends ApiResponse {
    public PraiseData data;

    /** The summary. */
    public static class PraiseData {
        public List<PraiseComment> cl_praise;
        public int cl_praise_count;
        public List<CarPraise> other_praise;
        public int other_praise_count;
        public String other_praise_score;
        public List<CarPraiseItem> rate;
    }
}
