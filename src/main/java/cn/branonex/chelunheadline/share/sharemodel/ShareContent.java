/*
 * Serializable bag of share fields; WebShareBuilder fills only the ones each share type needs, so
 * the rest stay null.
 */
package cn.branonex.chelunheadline.share.sharemodel;

import java.io.Serializable;

public class ShareContent implements Serializable {

    private String imageUrl;
    /**
     * No setter, so within this class it keeps its default of 0.
     */
    private int type;
    private String title;
    private String content;
    private String link;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
