/*
 * Binds a blank spacer row. It inflates the spacer layout, and binding casts the item to AdInfo
 * but changes nothing, so the row's look comes entirely from the layout.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdInfo;
import com.dratetia.libraries.clui.adapter.ItemBinder;

/**
 * 空白占位
 */
public class SpaceRow extends ItemBinder {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // The cast still runs, so an item that is not an AdInfo throws ClassCastException even
        // though nothing is bound.
        SpaceHolder spaceHolder = (SpaceHolder) viewHolder;
        AdInfo space = (AdInfo) item;
        bindSpace(spaceHolder, space);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected SpaceHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_infomation_view_space, parent, false);
        return new SpaceHolder(view);
    }

    /**
     * An empty protected hook; subclasses can override it to fill the spacer from the AdInfo.
     */
    protected void bindSpace(SpaceHolder holder, AdInfo info) {

    }

    /**
     * Holds no view references, because the spacer has nothing to update.
     */
    static class SpaceHolder extends RecyclerView.ViewHolder {

        SpaceHolder(View itemView) {
            super(itemView);
        }
    }
}
