package com.dratetia.clshare.model;

/**
 * What a share sends: the callers' share channels fill it.
 */
public class ShareParams {

    private String title;
    private String content;
    private String summary;
    private String link;
    private String url;
    private String imageUrl;
    private int type;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
