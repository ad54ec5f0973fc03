/*
 * The public int counts default to zero; isGood compares them and getAllCount adds them.
 */
package cn.branonex.baojia.model.praise;

/**
 * A review category (rate) with its good and bad counts.
 */
public class CarPraiseItem {
    public String rate;
    public String name;
    public int good_num;
    public int bad_num;

    /** 1 when the good count is the larger, -1 the bad, 0 neither (unrated). */
    public int isGood() {
        return good_num > bad_num ? 1 : good_num < bad_num ? -1 : 0;
    }

    /**
     * For example, 7 good and 3 bad give 10, and isGood then returns 1.
     */
    public int getAllCount() {
        return good_num + bad_num;
    }
}
