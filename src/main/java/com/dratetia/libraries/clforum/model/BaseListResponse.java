/*
 * Lets paging code read any list answer the same way: subclasses return the page's items and the
 * next-page cursor.
 */
package com.dratetia.libraries.clforum.model;

import java.util.List;

/**
 * A paged list answer: the items of this page and the cursor of the next one.
 */
public abstract class BaseListResponse extends ActionResponse {

    public abstract List<?> getListData();

    public abstract String getPos();
}
