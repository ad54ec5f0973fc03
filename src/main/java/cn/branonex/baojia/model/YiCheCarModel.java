/*
 * Holds one car type from an article: its names and year type, three prices kept as strings (sale,
 * refer, favorable), and the dealer's vendor id, name and city. It is read-only, so the prices
 * must be parsed before they can be compared.
 */
package cn.branonex.baojia.model;

/**
 * A car type offered in a price-cut article: its prices at the dealer (万) and the dealer's city.
 */
public class YiCheCarModel {
    private String carId;
    private String carName;
    private String carYearType;
    private String csShowName;
    private String salePrice;
    private String carReferPrice;
    private String favorablePrice;
    private String vendorId;
    private String dealerName;
    private String cityId;
    private String cityName;

    public String getCarId() {
        return carId;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarYearType() {
        return carYearType;
    }

    public String getCsShowName() {
        return csShowName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getCarReferPrice() {
        return carReferPrice;
    }

    public String getFavorablePrice() {
        return favorablePrice;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getDealerName() {
        return dealerName;
    }

    /**
     * Returns the cityId field, the dealer's city rather than the user's.
     */
    public String getCiytID() {
        return cityId;
    }

    public String getCItyName() {
        return cityName;
    }
}
