/*
 * Binds a thread card with a single image on the right. The shared bindItem from InfoListAdapter
 * fills the common views, then loadImage shows the first image URL, or the image is cleared when
 * there is none.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;

/**
 * 右侧单图模板
 */
public class TwoImageRow extends InfoListAdapter {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // Casts assume only ThreadCard items and holders from this binder's createViewHolder reach
        // this method.
        TwoImageHolder vh = (TwoImageHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindTwoImage(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public TwoImageRow(Context context, String fromPage, OnItemSelectedListener listener) {
        super(context, fromPage, listener);
    }

    /**
     * Inflates the right-image layout into a holder that adds only the right image view.
     */
    protected TwoImageHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_two, parent, false);
        return new TwoImageHolder(view);
    }

    /**
     * Only the first image is shown, in the right-side slot. With no images, the slot is cleared.
     */
    protected void bindTwoImage(final TwoImageHolder holder, ThreadCard card) {
        // Common fields are bound before the image, using the position from getAdapterPosition at
        // bind time.
        bindItem(card, holder, holder.getAdapterPosition());
        if (card.getImgs() != null && !card.getImgs().isEmpty()) {
            loadImage(card.getImgs().get(0), holder.rightImage);
        } else {
            // Clearing matters because holders are recycled; without it, a card with no images
            // would show the image from the holder's previous card.
            holder.rightImage.setImageDrawable(null);
        }
    }

    /**
     * Extends the shared InfoViewHolder with the single right-hand image view.
     */
    static class TwoImageHolder extends InfoViewHolder {
        public CustomGifImageView rightImage;

        TwoImageHolder(View itemView) {
            super(itemView);
            rightImage = (CustomGifImageView) itemView.findViewById(R.id.main_right_img);
        }
    }
}
