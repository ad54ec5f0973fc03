/*
 * The same three read-only strings serve every level: an id, a name and an English name.
 */
package cn.branonex.baojia.model;

/**
 * A province, city or district.
 */
public class CityItem {
    private String cityID;
    private String cityName;
    private String engName;

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public String getEngName() {
        return engName;
    }
}
