/*
 * Holds one dealer's listing as received and is read-only apart from two fields: lastMatchPrice,
 * which callers may overwrite with a matched quote, and checked, a selection flag. DealerPrice
 * copies the id, lastMatchPrice and coordinates when it is built, so later edits here never reach
 * an existing DealerPrice. clone gives an independent copy to edit.
 */
package cn.branonex.baojia.model;

/**
 * A dealer of a car type in a city and its prices; its position (dealerLat, dealerLng) gives the
 * distance of its price entry.
 */
public class Dealer implements Cloneable {
    private long dealerID;
    /** The car type and city of the price. */
    private String carID;
    private String cityID;
    private String dealerName;
    private String dealerTel;
    private String dealerSaleAddr;
    private String dealerBizModeName;
    private int isPromotion;
    private String carVendorPrice;
    private String carAdvicePrice;
    private String saleRegion;
    private String lastMatchPrice;
    private double dealerLat;
    private double dealerLng;
    /**
     * Selection state rather than dealer data; clone carries it over, so a copy starts with the
     * same flag.
     */
    private boolean checked;

    public long getDealerID() {
        return dealerID;
    }

    public String getCarID() {
        return carID;
    }

    public String getCityID() {
        return cityID;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getDealerTel() {
        return dealerTel;
    }

    public String getDealerSaleAddr() {
        return dealerSaleAddr;
    }

    public String getDealerBizModeName() {
        return dealerBizModeName;
    }

    public int getIsPromotion() {
        return isPromotion;
    }

    public String getCarVendorPrice() {
        return carVendorPrice;
    }

    public String getCarAdvicePrice() {
        return carAdvicePrice;
    }

    public String getSaleRegion() {
        return saleRegion;
    }

    public String getLastMatchPrice() {
        return lastMatchPrice;
    }

    public void setLastMatchPrice(String lastMatchPrice) {
        this.lastMatchPrice = lastMatchPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getDealerLat() {
        return dealerLat;
    }

    public double getDealerLng() {
        return dealerLng;
    }

    @Override
    public Dealer clone() {
        try {
            // Object.clone copies the fields one by one; each one is a primitive or an immutable
            // String, so the copy shares nothing mutable with the original.
            return (Dealer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
