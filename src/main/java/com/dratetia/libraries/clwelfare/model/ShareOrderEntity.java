/*
 * Read-only record of one share order. ShareOrderListFragment shows every field, while
 * WelfareMainFragment takes only the title for its headlines.
 */
package com.dratetia.libraries.clwelfare.model;

/**
 * A buyer's share of an order: a coloured tag, a title, the text and a picture.
 */
public class ShareOrderEntity {
    private String tag;
    /**
     * ShareOrderListFragment passes this text to Color.parseColor; a value it can't parse gives
     * the tag colour 0.
     */
    private String tag_color;
    private String title;
    private String content;
    private String picture;

    public String getTag() {
        return tag;
    }

    public String getTag_color() {
        return tag_color;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }
}
