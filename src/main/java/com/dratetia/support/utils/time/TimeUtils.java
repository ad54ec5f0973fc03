/*
 * Current time in whole seconds; getCurrentTime is an alias. The division truncates, so 12,999 ms
 * gives 12.
 */
package com.dratetia.support.utils.time;

public class TimeUtils {

    /**
     * @return the current time in seconds (the unit of the servers' time fields).
     */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTime() {
        return now();
    }
}
