/*
 * Immutable pair set once in the constructor. There are no setters, so a new description means a
 * new PhotoItem, and neither value is checked for null.
 */
package com.dratetia.libraries.clforum.model;

/**
 * A picture picked for a post: its local path or address and the description the user gave it.
 */
public class PhotoItem {
    private String url;
    private String describe;

    public PhotoItem(String url, String describe) {
        this.url = url;
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public String getDescribe() {
        return describe;
    }
}
