/*
 * Per-class strategy used by MultiTypeAdapter: it creates a ViewHolder for one item class, fills
 * that holder from an item, and can react when the holder is recycled.
 */
package com.dratetia.libraries.clui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 视图控件绑定
 *
 * @param <C> 数据项类
 * @param <V> ViewHolder
 */
public abstract class ItemBinder<C, V extends RecyclerView.ViewHolder> {

    protected abstract V createViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bind(V viewHolder, C item);

    /**
     * Does nothing by default; the adapter calls it from onViewRecycled.
     */
    protected void onRecycled(V holder) {

    }
}
