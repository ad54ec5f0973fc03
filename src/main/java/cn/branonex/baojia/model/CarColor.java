/*
 * Three read-only strings as the server sends them: an id, the colour's name and its value.
 */
package cn.branonex.baojia.model;

/**
 * A body colour of a series.
 */
public class CarColor {
    private String colorId;
    private String name;
    private String value;

    public String getColorId() {
        return colorId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
