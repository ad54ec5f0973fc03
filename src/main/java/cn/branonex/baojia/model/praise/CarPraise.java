/*
 * Public-field holder read directly: the reviewer, the car, the purchase facts and the score are
 * all strings, and score_detail lists the scored PraiseDetail sections.
 */
package cn.branonex.baojia.model.praise;

import java.util.List;

/**
 * One media review.
 */
public class CarPraise {
    public String item_id;
    public String nick_name;
    public String avatar;
    public String car_full_name;
    public String car_purchase_city;
    public String car_purchase_date;
    public String car_purchase_price;
    public String car_drive_distance;
    public String car_oil_consume;
    public String advantage;
    public String disadvantage;
    public String score;
    public String create_time;
    public List<PraiseDetail> score_detail;
}
