package com.dratetia.libraries.clforum.information.adapter;

/**
 * The article screen's list: its sections in one multi-type list, with no automatic footer row
 * (the screen adds its own load-more row).
 */
public class InformationAdapter extends LoadMoreAdapter {

    public InformationAdapter() {
        hasLoadMore = false;
    }
}
