/*
 * Collects the selector's current choices in one mutable bean with a getter and setter for each
 * category. price is a single range string, while every other category is a list of the chosen
 * FindCarContentModel options. The field names keep the underscored category keys, so they line up
 * with FindCarCategoryModel keys. A category that was never set stays null rather than empty, so
 * readers must treat null as no choice.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * What the selector has chosen: the price range "min-max" (null for any) and the options of each category.
 */
public class FindCarConditionModel {
    /**
     * The min and max values joined by a hyphen; for example, a bar set to 10 and 20 gives
     * "10-20".
     */
    private String price;
    /**
     * Every setter stores the caller's list itself, without copying it, so later changes to that
     * list also change this condition.
     */
    private List<FindCarContentModel> model_level;
    private List<FindCarContentModel> country;
    private List<FindCarContentModel> construct;
    private List<FindCarContentModel> transmission_type;
    private List<FindCarContentModel> exhaust;
    private List<FindCarContentModel> drive_type;
    private List<FindCarContentModel> fuel_type;
    private List<FindCarContentModel> seat_num;
    private List<FindCarContentModel> config;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<FindCarContentModel> getModel_level() {
        return model_level;
    }

    public void setModel_level(List<FindCarContentModel> model_level) {
        this.model_level = model_level;
    }

    public List<FindCarContentModel> getCountry() {
        return country;
    }

    public void setCountry(List<FindCarContentModel> country) {
        this.country = country;
    }

    public List<FindCarContentModel> getConstruct() {
        return construct;
    }

    public void setConstruct(List<FindCarContentModel> construct) {
        this.construct = construct;
    }

    public List<FindCarContentModel> getTransmission_type() {
        return transmission_type;
    }

    public void setTransmission_type(List<FindCarContentModel> transmission_type) {
        this.transmission_type = transmission_type;
    }

    public List<FindCarContentModel> getExhaust() {
        return exhaust;
    }

    public void setExhaust(List<FindCarContentModel> exhaust) {
        this.exhaust = exhaust;
    }

    public List<FindCarContentModel> getDrive_type() {
        return drive_type;
    }

    public void setDrive_type(List<FindCarContentModel> drive_type) {
        this.drive_type = drive_type;
    }

    public List<FindCarContentModel> getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(List<FindCarContentModel> fuel_type) {
        this.fuel_type = fuel_type;
    }

    public List<FindCarContentModel> getSeat_num() {
        return seat_num;
    }

    public void setSeat_num(List<FindCarContentModel> seat_num) {
        this.seat_num = seat_num;
    }

    public List<FindCarContentModel> getConfig() {
        return config;
    }

    public void setConfig(List<FindCarContentModel> config) {
        this.config = config;
    }
}
