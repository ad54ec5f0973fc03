/*
 * Binds a three-image thread card. The shared bindItem fills the common views, then up to three
 * image URLs are loaded, in order, into the children of the image container.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;

/**
 * 图组模板*3
 */
public class ThreeImageRow extends InfoListAdapter {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        ThreeImageHolder vh = (ThreeImageHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindThreeImage(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public ThreeImageRow(Context context, String fromPage, OnItemSelectedListener listener) {
        super(context, fromPage, listener);
    }

    protected ThreeImageHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_three, parent, false);
        return new ThreeImageHolder(view);
    }

    protected void bindThreeImage(final ThreeImageHolder holder, ThreadCard card) {
        bindItem(card, holder, holder.getAdapterPosition());
        // getImgs must not be null here, because its size is read directly. For example, five URLs
        // give count 3. Two URLs fill children 0 and 1 only, and child 2 keeps whatever image it
        // held before.
        int count = Math.min(card.getImgs().size(), 3);
        for (int i = 0; i < count; i++) {
            // URL i goes to container child i, so the layout's first three children must be
            // CustomGifImageView instances.
            loadImage(card.getImgs().get(i), (CustomGifImageView) holder.imageContainer.getChildAt(i));
        }
    }

    /**
     * Adds the image container, whose children serve as the three image slots.
     */
    static class ThreeImageHolder extends InfoViewHolder {
        public LinearLayout imageContainer;

        ThreeImageHolder(View itemView) {
            super(itemView);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.main_info_img_container);
        }
    }
}
