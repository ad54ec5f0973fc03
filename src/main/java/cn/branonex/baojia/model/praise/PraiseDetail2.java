package cn.branonex.baojia.model.praise;

/**
 * A media review in a list.
 */
public class PraiseDetail2 extends CarPraise {
}
