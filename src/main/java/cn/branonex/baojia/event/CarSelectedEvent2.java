/*
 * Holds one flag, success, which the publisher sets before posting.
 */
package cn.branonex.baojia.event;

/**
 * Posted after a review was published: the review lists reload.
 */
public class CarSelectedEvent2 {
    public boolean success;
}
