/*
 * A read-only model of one price cut. The three prices stay strings as the server sends them, so
 * any arithmetic on them needs parsing first.
 */
package cn.branonex.baojia.model;

/**
 * A price cut of a car type at a dealer.
 */
public class CarDepreciateModel {
    private String carID;
    private String serialID;
    private String newsID;
    private String carName;
    private String actPrice;
    private String referPrice;
    private String favPrice;
    private int is4s;
    private String dealerName;
    private String saleRegion;

    public String getCarID() {
        return carID;
    }

    public String getSerialID() {
        return serialID;
    }

    public String getNewsID() {
        return newsID;
    }

    public String getCarName() {
        return carName;
    }

    public String getActPrice() {
        return actPrice;
    }

    public String getReferPrice() {
        return referPrice;
    }

    public String getFavPrice() {
        return favPrice;
    }

    /**
     * Kept as an int, so callers test its number rather than a boolean.
     */
    public int getIs4s() {
        return is4s;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getSaleRegion() {
        return saleRegion;
    }
}
