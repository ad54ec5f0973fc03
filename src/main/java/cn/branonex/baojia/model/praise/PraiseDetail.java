/*
 * Public name, detail text and a float score that defaults to zero.
 */
package cn.branonex.baojia.model.praise;

/**
 * A scored section of a media review.
 */
public class PraiseDetail {
    public String name;
    public String detail;
    public float score;
}
