/*
 * Read-only prices and market facts kept as strings exactly as received, so they must be parsed
 * before any arithmetic. Being Serializable lets it be put into an Intent or Bundle. country_name
 * is public and read directly, while the other fields go through getters.
 */
package cn.branonex.baojia.model;

import java.io.Serializable;

/**
 * Prices and market facts of a series or car type.
 */
public class MarketAttribute implements Serializable {
    private String year;
    private String official_refer_price;
    private String dealer_price_min;
    private String dealer_price;
    private String sale_status;
    private String car_level_name;
    public String country_name;

    public String getYear() {
        return year;
    }

    public String getOfficial_refer_price() {
        return official_refer_price;
    }

    public String getDealer_price_min() {
        return dealer_price_min;
    }

    public String getDealer_price() {
        return dealer_price;
    }

    public String getSale_status() {
        return sale_status;
    }

    public String getCar_level_name() {
        return car_level_name;
    }
}
