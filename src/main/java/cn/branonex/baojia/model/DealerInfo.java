/*
 * Bundles a vendor id, dealer name and city id into public fields; the constructor sets all three
 * as given and checks none of them for null.
 */
package cn.branonex.baojia.model;

/**
 * A dealer to ask for a price, as the inquiry takes it (JSON).
 */
public class DealerInfo {
    public String vendorId;
    public String dealerName;
    public String cityId;

    public DealerInfo(String vendorId, String dealerName, String cityId) {
        this.vendorId = vendorId;
        this.dealerName = dealerName;
        this.cityId = cityId;
    }
}
