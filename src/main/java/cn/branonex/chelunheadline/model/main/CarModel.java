/*
 * Carries one car category's id, name, parent name and picture. It is Serializable so a whole
 * CarModel can travel as an Intent extra, as the picker's broadcast sends it.
 */
package cn.branonex.chelunheadline.model.main;

import java.io.Serializable;

/**
 * A car type picked by the user, handed between screens in the "tag_car_model" extra.
 */
public class CarModel implements Serializable {
    private String category_id;
    private String category_name;
    private String parentCategoryName;
    private String pic2;

    public CarModel() {
    }

    /**
     * Builds a row with no parent name or picture, as the picker's "准车主" entry does with id "0".
     */
    public CarModel(String category_id, String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getParentCategoryName() {
        return parentCategoryName;
    }

    public String getPic2() {
        return pic2;
    }
}
