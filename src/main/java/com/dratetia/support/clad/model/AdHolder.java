/*
 * The pre and next links chain the pages into a doubly linked list, so the pager can step from any
 * page to its neighbours without an index.
 */
package com.dratetia.support.clad.model;

/**
 * One page of an ad pager: its position and zone id, linked to the pages before and after it.
 */
public class AdHolder {
    public int position;
    public String aid;
    public boolean isCustomView;
    public AdHolder pre;
    public AdHolder next;
}
