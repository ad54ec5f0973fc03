/*
 * data lists the categories. Each category carries its id, its name, a count kept as a string and
 * its photos.
 */
package cn.branonex.baojia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a series by category.
 */
public class CarPictureResponse extends ApiResponse {
    private List<PicCategory> data;

    public List<PicCategory> getData() {
        return data;
    }

    /** A photo category. */
    public static class PicCategory {
        private String id;
        private String name;
        /**
         * A string as sent, separate from list, whose size is the number of photos actually held
         * here.
         */
        private String count;
        /**
         * Declared as ArrayList, which is Serializable, so a category's photos can be serialised
         * together with their CarPicModel items.
         */
        private ArrayList<CarPicModel> list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public ArrayList<CarPicModel> getList() {
            return list;
        }
    }
}
