/*
 * Holds a car type's figures in two forms: float fields for comparison and matching _str text
 * fields, plus the series the type belongs to. The series fields and the compare-list flags have
 * setters, so they can be filled and toggled locally; the figures come only from the parsed data.
 * Serializable also requires MarketAttribute to be serializable.
 */
package cn.branonex.baojia.model;

import java.io.Serializable;

/**
 * A car type (style): engine and power figures, prices, and the series it belongs to; the local_* flags mark it in the compare list.
 */
public class CompareCar implements Serializable {
    private String car_id;
    private String car_name;
    private String horse_power;
    private String gear_num;
    private String trans_type;
    private MarketAttribute market_attribute;
    private float exhaust;
    private String exhaust_str;
    private float max_power;
    private String max_power_str;
    private float peak_power;
    private String peak_power_str;
    private String add_press_type;
    private String seriesName;
    private String seriesLogo;
    private String seriesId;
    /**
     * The local flags are false by default. CarCompareStore does not save them, so a car read from
     * it starts unselected.
     */
    private boolean local_compare_select;
    private boolean local_delete_select;

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getHorse_power() {
        return horse_power;
    }

    public String getGear_num() {
        return gear_num;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public MarketAttribute getMarket_attribute() {
        return market_attribute;
    }

    public float getExhaust() {
        return exhaust;
    }

    public String getExhaust_str() {
        return exhaust_str;
    }

    public float getMax_power() {
        return max_power;
    }

    public String getMax_power_str() {
        return max_power_str;
    }

    public float getPeak_power() {
        return peak_power;
    }

    /**
     * Whether the car is in the power group (exhaust, max power); an electric car's group
     * (0, peak power) matches by its peak power.
     */
    public boolean isInPowerGroup(float groupExhaust, float groupPower) {
        // Exhaust must match exactly. A non-zero group exhaust then compares max_power, and a zero
        // one compares peak_power. Group (1.5, 110) takes a car with exhaust 1.5 and max_power
        // 110. Group (0, 150) takes a car with exhaust 0 and peak_power 150, whatever its
        // max_power. Both float comparisons are exact, with no tolerance.
        return exhaust == groupExhaust && (groupExhaust != 0 ? max_power : peak_power) == groupPower;
    }

    public String getPeak_power_str() {
        return peak_power_str;
    }

    public String getAdd_press_type() {
        return add_press_type;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesLogo() {
        return seriesLogo;
    }

    public void setSeriesLogo(String seriesLogo) {
        this.seriesLogo = seriesLogo;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public boolean isLocal_compare_select() {
        return local_compare_select;
    }

    public void setLocal_compare_select(boolean local_compare_select) {
        this.local_compare_select = local_compare_select;
    }

    public boolean isLocal_delete_select() {
        return local_delete_select;
    }

    public void setLocal_delete_select(boolean local_delete_select) {
        this.local_delete_select = local_delete_select;
    }
}
