/*
 * Binds a large video card. The shared bindItem from InfoListAdapter fills the common thread-card
 * views. The first image is then shown as a cover sized to the full screen width at a 16:9 ratio.
 * Taps on the cover or on the play icon both reach the adapter's clickListener, and the cover is
 * the view passed along in each case.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

/**
 * 大视频模板
 */
public class BigVideoRow extends InfoListAdapter {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        BigVideoHolder vh = (BigVideoHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindBigVideo(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public BigVideoRow(Context context, String fromPage, OnItemSelectedListener listener) {
        super(context, fromPage, listener);
    }

    protected BigVideoHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_big_video, parent, false);
        return new BigVideoHolder(view);
    }

    protected void bindBigVideo(final BigVideoHolder holder, ThreadCard card) {
        // Common views are filled before the video-specific ones, so the cover and play icon
        // settings below win if both touch the same view.
        bindItem(card, holder, holder.getAdapterPosition());

        List<String> imgUrls = card.getImgs();

        // With no images, the cover keeps the height and image left from the holder's previous
        // use.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            String imgUrl = imgUrls.get(0);
            float width = 16f;
            float height = 9f;
            int windowWidth = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            // Height follows the screen width at 16:9. For example, a 1080 px wide screen gives
            // 1080 / 16 × 9 = 607.5, which the int cast below turns into 607.
            float imgHeight = windowWidth / width * height;
            // This cast requires the cover's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.videoImage.getLayoutParams();
            params.height = (int) imgHeight;
            holder.videoImage.setLayoutParams(params);
            ImageRequest imageRequest = new ImageRequest.ImageRequestBuilder()
                    .url(imgUrl)
                    .into(holder.videoImage)
                    .placeholder(ForumDefaults.placeholderDrawable)
                    .build();
            ImageLoader.display(holder.itemView.getContext(), imageRequest);
        }

        holder.videoImage.setTag(R.id.clforum_iv_tag, holder.getAdapterPosition());//用于获取position
        holder.videoImage.setOnClickListener(clickListener);


        // The play icon passes the cover view, which carries the position tag, as the second
        // argument, so the listener can read the position from the same view either way.
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener may be null, so the play icon does nothing until one is set.
                if (clickListener != null) {
                    clickListener.onVideoClick(v,holder.videoImage);
                }
            }
        });
    }


    static class BigVideoHolder extends InfoViewHolder {
        public FrameLayout videoContainer;
        public ImageView videoImage;
        public ImageView playIcon;

        BigVideoHolder(View itemView) {
            super(itemView);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.main_info_video_container);
            videoImage = (ImageView) itemView.findViewById(R.id.main_info_video_img);
            playIcon = (ImageView) itemView.findViewById(R.id.main_info_video_icon);
        }
    }
}
