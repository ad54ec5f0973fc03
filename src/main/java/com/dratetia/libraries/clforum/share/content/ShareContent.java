/*
 * Holds the image, title, summary and link that a share strategy fills in for one target platform.
 * Each strategy sets only the fields its platform uses, and any field it leaves unset stays null.
 * It implements Serializable so it can be passed in serialized form.
 */
package com.dratetia.libraries.clforum.share.content;

import java.io.Serializable;

public class ShareContent implements Serializable {
    private String imageUrl;
    private String title;
    private String summary;
    private String url;

    private int type;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
