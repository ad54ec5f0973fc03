/*
 * Read from the series endpoint as one object. Most fields are private with getters, and only
 * serialID can be set. Three public fields hold the bottom entrance's jump, its subtitle and the
 * displacement. showBottomEntrance is an int flag kept next to the bottom entrance's title and
 * link. Serializable also requires MarketAttribute to be serializable.
 */
package cn.branonex.baojia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A car series: names, pictures, prices, its car types and the entrance buttons of its page.
 */
public class CarSerial implements Serializable {
    private String serialID;
    private String aliasName;
    private String allSpell;
    private String coverPhoto;
    private String picture;
    /**
     * A count kept as a string, as the server sends it.
     */
    private String pic_group_count;
    private MarketAttribute market_attribute;
    /**
     * The series' car types, in the same CompareCar model the compare list uses.
     */
    private List<CompareCar> list;
    private List<Entrance> entranceList;
    private int showBottomEntrance;
    private String bottomEntranceTitle;
    private String bottomEntranceLink;
    public String BottomEntranceJump;
    public String BottomEntranceSubTitle;
    public String Displacement;

    public String getSerialID() {
        return serialID;
    }

    public void setSerialID(String serialID) {
        this.serialID = serialID;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getPicture() {
        return picture;
    }

    public String getPic_group_count() {
        return pic_group_count;
    }

    public MarketAttribute getMarket_attribute() {
        return market_attribute;
    }

    public List<CompareCar> getList() {
        return list;
    }

    public List<Entrance> getEntranceList() {
        return entranceList;
    }

    public int getShowBottomEntrance() {
        return showBottomEntrance;
    }

    public String getBottomEntranceTitle() {
        return bottomEntranceTitle;
    }

    public String getBottomEntranceLink() {
        return bottomEntranceLink;
    }

    /** An entrance button of the series page. */
    public static class Entrance implements Serializable {
        public String title;
        public String subTitle;
        public String link;
        public String[] hText;
        public String hColor;
    }
}
