/*
 * Like BrandInfo but read-only and without spelling or tag; it holds only what a hot-brand tile
 * needs.
 */
package cn.branonex.baojia.model;

/**
 * A hot brand of the car finder home.
 */
public class BrandItem {
    private String name;
    private String coverPhoto;
    private long masterID;

    public String getName() {
        return name;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public long getMasterID() {
        return masterID;
    }
}
