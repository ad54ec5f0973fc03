/*
 * Holds one home-screen tag whose value means something different for each type, so readers must
 * branch on type before interpreting value; all fields are read-only.
 */
package cn.branonex.baojia.model;

/**
 * A condition tag of the car finder home: type 1 a price range, 2 a level id, 3 a named list.
 */
public class ConditionTag {
    private String name;
    private int type;
    private String value;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
