/*
 * The review text and per-category rate_list are public fields. Only create_time is private and
 * boxed, so getCreate_time may return null.
 */
package cn.branonex.baojia.model.praise;

import java.util.List;

/**
 * An owner's review.
 */
public class PraiseComment {
    public String nick;
    public String car_full_name;
    public String rate_comment;
    public List<CarPraiseItem> rate_list;
    public String avatar;
    public String car_brand_logo;
    private Long create_time;

    public Long getCreate_time() {
        return create_time;
    }
}
