/*
 * Supplies a static recommendation title row to an ItemBinder list. createViewHolder inflates the
 * title layout through createHolder, and bind casts the holder and model and passes them to
 * bindHeader, which sets nothing.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdItem;
import com.dratetia.libraries.clui.adapter.ItemBinder;

/**
 * A title row with no binding of its own. The model is cast to AdItem but not read.
 */
public class RelevantTitleProvider extends ItemBinder {

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // Both casts run on every bind, so the adapter must pair this binder with HeaderHolder
        // instances and AdItem models, or a ClassCastException is thrown.
        bindHeader((HeaderHolder) holder, (AdItem) model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected HeaderHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.clforum_row_information_recommend_title, parent, false);
        return new HeaderHolder(contentView);
    }

    /**
     * This is intentionally empty because the inflated layout holds only static content.
     */
    protected void bindHeader(HeaderHolder holder, AdItem data) {

    }

    /**
     * Keeps no view references and exists only so bind has a concrete holder type to cast to.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
