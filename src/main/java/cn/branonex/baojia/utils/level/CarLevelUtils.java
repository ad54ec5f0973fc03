/*
 * Maps a level name to its id by a linear search over two parallel arrays, which must keep the
 * same length and order.
 */
package cn.branonex.baojia.utils.level;

/**
 * The level ids of the car lists' "l" filter (as the pick-car and SUV lists send them), by the
 * level names that series carry.
 */
public class CarLevelUtils {

    private static final String[] NAMES = {"小型车", "紧凑型车", "中型车", "中大型车", "豪华车", "MPV", "跑车", "面包车",
            "SUV", "小型SUV", "紧凑型SUV", "中型SUV", "中大型SUV", "大型SUV"};
    private static final int[] IDS = {2, 3, 5, 4, 6, 7, 9, 11, 8, 13, 14, 15, 16, 17};

    /** The id of a level name; 0 (all levels) for a name that is not a level. */
    public static int getLevelId(String levelName) {
        for (int i = 0; i < NAMES.length; i++) {
            // Only an exact match counts: "中型车" is at index 2, so it gives 5, while a null name
            // matches nothing and gives 0.
            if (NAMES[i].equals(levelName)) {
                return IDS[i];
            }
        }
        return 0;
    }
}
