/*
 * Adds one extra row after the items. The position equal to the item count maps to a LoadMoreModel
 * and to that class's view type; every other position goes to the base adapter.
 */
package com.dratetia.libraries.clforum.information.adapter;

import com.dratetia.libraries.clui.multitype.loadmore.model.LoadMoreModel;

/**
 * The article screen's list: its sections in one multi-type list, and after them the load-more
 * row, drawn by the binder the screen registers for LoadMoreModel.
 */
public class InformationAdapter extends LoadMoreAdapter {

    /**
     * A single footer object is returned for that position every time, so its state persists
     * across binds.
     */
    private final LoadMoreModel footer = new LoadMoreModel();

    @Override
    public Object getItem(int position) {
        return position == getItems().size() ? footer : super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItems().size() ? getTypeIndex(LoadMoreModel.class) : super.getItemViewType(position);
    }
}
