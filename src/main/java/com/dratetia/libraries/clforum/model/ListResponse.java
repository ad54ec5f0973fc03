/*
 * Generic page filled by Gson: topic holds the items as T, and pos is the cursor to send for the
 * next page.
 */
package com.dratetia.libraries.clforum.model;

import java.util.List;

/**
 * One page of a news list: the cards ("topic") and the cursor of the next page ("pos").
 */
public class ListResponse<T> {
    private List<T> topic;
    private String pos;

    public List<T> getTopic() {
        return topic;
    }

    public String getPos() {
        return pos;
    }
}
