/*
 * Mutable pair of a city id and a city name; nothing keeps the two consistent, so callers must set
 * both together.
 */
package cn.branonex.baojia.model;

/**
 * The app user's city, as the module reads it.
 */
public class UserInfo {
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
