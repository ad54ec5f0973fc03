/*
 * Read-only except brandName, the one field with a setter, so the make can be set after parsing.
 */
package cn.branonex.baojia.model;

/**
 * A car series in a list: id, name, picture ("{0}" is the size slot), price range and the make it belongs to.
 */
public class CarItem {
    private String serialID;
    private String aliasName;
    private String picture;
    /**
     * Kept as the server's text, not a number.
     */
    private String dealerPrice;
    private String brandName;
    private String tagurl;

    public String getSerialID() {
        return serialID;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getPicture() {
        return picture;
    }

    public String getDealerPrice() {
        return dealerPrice;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getTagurl() {
        return tagurl;
    }
}
