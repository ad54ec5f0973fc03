/*
 * Renders one related-topic entry from an InformationRecommendModel section. createViewHolder
 * inflates the row, and TopicHolder caches its title, count and logo views. bind casts the model
 * to RelevantTopic and hands it to bindTopic. bindTopic fills the texts, loads the first image
 * through ImageLoader, and installs a click listener. That listener picks the target screen by
 * content type and then reports the topic to the RelevantTopicCallback given at construction.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.model.ad.InformationRecommendModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

/**
 * Binds a related-topic row. A click opens either the atlas or the detail screen, then notifies
 * the callback.
 */
public class RelevantTopicProvider extends ItemBinder {

    /**
     * Set once in the constructor and shared by every row this binder creates; each row's click
     * listener reads it when tapped.
     */
    private RelevantTopicCallback callback;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        bindTopic((TopicHolder) holder, (InformationRecommendModel.RecommendSection.RelevantTopic) model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public RelevantTopicProvider(RelevantTopicCallback callback) {
        this.callback = callback;
    }

    protected TopicHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.clforum_row_information_topic_recommend, parent, false);
        return new TopicHolder(contentView);
    }

    /**
     * topic is final because the anonymous click listener captures it, and every bind installs a
     * fresh listener.
     */
    protected void bindTopic(TopicHolder holder, final InformationRecommendModel.RecommendSection.RelevantTopic topic) {
        holder.titleView.setText(topic.getTitle());
        // The "热度" label shows the view count, even though the holder names this field
        // commentView.
        holder.commentView.setText("热度 " + topic.getView_count());
        // Only the first image is shown. Without images, the logo is cleared.
        if (topic.getImgs() != null && !topic.getImgs().isEmpty())
            ImageLoader.displayImage(holder.itemView.getContext(),
                    new ImageRequest.ImageRequestBuilder().url((String) topic.getImgs().get(0)).into(holder.logoView).build());
        else
            holder.logoView.setImageDrawable(null);
        // Replacing the listener on each bind means a recycled row always opens the topic it was
        // bound to last, never an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content type "2" opens the atlas screen by tid. Every other type opens the
                // detail screen, passing info_tid twice.
                if (TextUtils.equals(topic.getContent_type(), "2"))
                    InformationAtlasActivity.launch(v.getContext(), topic.getTid());
                else
                    InformationDetailActivity.start(v.getContext(), topic.getInfo_tid(),
                            topic.getInfo_tid());
                // The callback runs after navigation starts. Passing a null callback would throw
                // here.
                callback.onTopicClicked(topic);
            }
        });
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its enclosing provider.
     */
    class TopicHolder extends AnnotatedViewHolder {

        ImageView logoView;
        TextView titleView;
        TextView commentView;

        /**
         * The layout must define tvComment, tvTitle and ivLogo. If one is missing, findViewById
         * returns null and bindTopic throws when it sets that view.
         */
        TopicHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.tvComment);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            logoView = (ImageView) itemView.findViewById(R.id.ivLogo);
        }
    }

    /**
     * Called only from a row click, after navigation has started, with the same topic object that
     * was bound to that row.
     */
    public interface RelevantTopicCallback {

        void onTopicClicked(InformationRecommendModel.RecommendSection.RelevantTopic topic);
    }
}
