/*
 * All fields are public and filled from the parsed data. version is an Integer, so it is null when
 * absent, while seq defaults to 0.
 */
package cn.branonex.baojia.model;

/**
 * A tile of the car finder home (function, activity): its icon, name and the command it opens; is_new "1" shows a red dot until tapped.
 */
public class CommodityItem {
    public String key;
    public Integer version;
    public String is_new;
    public int seq;
    public String icon;
    public String icon_v2;
    public String title;
    public String title_color;
    public String name;
    public String cmd;
}
