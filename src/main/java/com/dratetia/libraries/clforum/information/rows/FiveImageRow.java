/*
 * Binds a five-image thread card. It inflates the five-image layout into a plain InfoViewHolder
 * and leaves all content to the shared bindItem from InfoListAdapter.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;

public class FiveImageRow extends InfoListAdapter {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        InfoViewHolder vh = (InfoViewHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindFiveImage(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public FiveImageRow(Context context, String fromPage, OnItemSelectedListener listener) {
        super(context, fromPage, listener);
    }

    /**
     * A plain InfoViewHolder is enough because this layout needs no view references beyond the
     * shared ones.
     */
    protected InfoViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_five, parent, false);
        return new InfoViewHolder(view);
    }

    protected void bindFiveImage(final InfoViewHolder holder, ThreadCard card) {
        // The position comes from getAdapterPosition at bind time; no other views are touched
        // here.
        bindItem(card, holder, holder.getAdapterPosition());
    }
}
