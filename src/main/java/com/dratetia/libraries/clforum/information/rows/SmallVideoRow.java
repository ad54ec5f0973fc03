/*
 * Binds a small video card. The shared bindItem fills the text views. The right-hand thumbnail is
 * sized to the inherited imageWidth at 16:9 and loaded from the first image URL. The duration
 * label shows the first video's length, formatted by VideoTimeFormatter.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.libraries.clforum.widget.video.helper.VideoTimeFormatter;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

public class SmallVideoRow extends InfoListAdapter {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // Casts assume only ThreadCard items and SmallVideoHolder instances reach this binder.
        SmallVideoHolder vh = (SmallVideoHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindSmallVideo(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public SmallVideoRow(Context context, String fromPage, OnItemSelectedListener listener) {
        super(context, fromPage, listener);
    }

    protected SmallVideoHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_small_video, parent, false);
        return new SmallVideoHolder(view);
    }

    protected void bindSmallVideo(final SmallVideoHolder holder, ThreadCard card) {
        bindItem(card, holder, holder.getAdapterPosition());
        // imageWidth comes from InfoListAdapter. For example, 300 px gives a height of 300 / 16 ×
        // 9 = 168.75, which is stored as 168.
        float imgWidth = imageWidth;
        float imgHeight = imgWidth / 16f * 9f;
        ViewGroup.LayoutParams params = holder.rightImage.getLayoutParams();
        params.width = (int) imgWidth;
        params.height = (int) imgHeight;
        holder.rightImage.setLayoutParams(params);

        // url stays null when the card has no images, and the image request below is still sent
        // with it.
        String url = null;
        List<String> imgUrls = card.getImgs();
        if (imgUrls != null && !imgUrls.isEmpty()) {
            url = imgUrls.get(0);
        }
        List<ThreadCard.CardVideo> videos = card.getVideo();
        // The duration string is the video's length in seconds. With no video, a recycled holder
        // keeps its old duration text.
        if (videos != null && !videos.isEmpty()) {
            // Only the first video's duration is used; any others are ignored.
            int duration = NumberUtils.parseIntSafe(videos.get(0).getDuration());
            holder.durationView.setText(VideoTimeFormatter.format(duration));
        }

        // The thumbnail is requested on every bind, with the shared forum placeholder shown while
        // it loads.
        ImageRequest imageRequest = new ImageRequest.ImageRequestBuilder()
                .url(url)
                .into(holder.rightImage)
                .placeholder(ForumDefaults.placeholderDrawable)
                .build();
        ImageLoader.display(holder.itemView.getContext(), imageRequest);
    }


    /**
     * Adds the thumbnail and duration label to the shared InfoViewHolder views.
     */
    static class SmallVideoHolder extends InfoViewHolder {
        public CustomGifImageView rightImage;
        public TextView durationView;

        SmallVideoHolder(View itemView) {
            super(itemView);
            rightImage = (CustomGifImageView) itemView.findViewById(R.id.main_right_img);
            durationView = (TextView) itemView.findViewById(R.id.main_video_time);
        }
    }
}
