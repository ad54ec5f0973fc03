/*
 * Contributes a fixed comment-section heading row. createViewHolder inflates the title layout
 * through createTitleViewHolder, and bind passes the cast holder and item on to bindTitle.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdDetail;
import com.dratetia.libraries.clui.adapter.ItemBinder;

/**
 * Binder for the static comment section title row. It takes AdDetail items, but the layout needs
 * no data, so bindTitle is empty.
 */
public class ReplyTitleProvider extends ItemBinder {

    /**
     * Keeps no view references and exists only so bind has a concrete holder type to cast to.
     */
    static class CommentTitleViewHolder extends RecyclerView.ViewHolder {

        CommentTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // The item cast still runs even though binding uses nothing, so a non-AdDetail item throws
        // here.
        bindTitle((CommentTitleViewHolder) viewHolder, (AdDetail) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createTitleViewHolder(inflater, parent);
    }

    protected CommentTitleViewHolder createTitleViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.clforum_row_information_comment_title, parent, false);
        return new CommentTitleViewHolder(view);
    }

    /**
     * A subclass can override this to fill the title from the item; as written, nothing changes
     * per bind.
     */
    protected void bindTitle(CommentTitleViewHolder viewHolder, AdDetail item) {
    }
}
