/*
 * An ArrayList of brands plus an int versionCode sent with it; both are read-only.
 */
package cn.branonex.baojia.model;

import java.util.ArrayList;

/**
 * All master brands, with the version of the list.
 */
public class CarTypeResponse extends ApiResponse {
    private ArrayList<BrandInfo> data;
    private int versionCode;

    public ArrayList<BrandInfo> getData() {
        return data;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
