/*
 * Every criterion is a nullable string with a getter and a setter. A sender sets only the criteria
 * that apply, and the rest stay null. It is Serializable and has only String fields, so the whole
 * filter can be serialised as it is.
 */
package cn.branonex.baojia.model;

import java.io.Serializable;

/**
 * Where a series was chosen from (brand, class, price, country, ranking month, competitor of), passed to the series page.
 */
public class CarFilter implements Serializable {
    private String ser_id;
    private String brand;
    private String subsec_name;
    private String rank_time;
    private String price;
    private String country;

    public String getSer_id() {
        return ser_id;
    }

    public void setSer_id(String ser_id) {
        this.ser_id = ser_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSubsec_name() {
        return subsec_name;
    }

    public void setSubsec_name(String subsec_name) {
        this.subsec_name = subsec_name;
    }

    public String getRank_time() {
        return rank_time;
    }

    public void setRank_time(String rank_time) {
        this.rank_time = rank_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
