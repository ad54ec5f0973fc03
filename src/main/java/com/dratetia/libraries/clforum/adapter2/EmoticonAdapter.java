/*
 * Feeds a RecyclerView with emoticon icons. setEmoticons or clearEmoticons replace the adapter's
 * own list and refresh everything, and onCreateViewHolder inflates one row per item.
 * onBindViewHolder turns each Emojicon's icon name into a drawable source through EmojiconHelper,
 * then takes the drawable from the shared EmojiDrawableCache. Taps go to the
 * OnEmoticonClickListener given at construction, with the emoticon and its current adapter
 * position.
 */
package com.dratetia.libraries.clforum.adapter2;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clui.text.EmojiDrawableCache;
import com.dratetia.libraries.clui.text.emoji.Emojicon;
import com.dratetia.libraries.clui.text.emoji.EmojiconHelper;

import java.util.ArrayList;
import java.util.List;

public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list, and setEmoticons copies elements into it, so later changes to
     * the caller's list don't show until setEmoticons is called again.
     */
    private List<Emojicon> emoticons = new ArrayList<>();

    private OnEmoticonClickListener listener;

    public EmoticonAdapter(OnEmoticonClickListener listener) {
        this.listener = listener;
    }

    public void setEmoticons(List<Emojicon> emoticons) {
        this.emoticons.clear();
        this.emoticons.addAll(emoticons);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.clforum_row_forum_emotion_icon_item, viewGroup, false);
        return new EmoticonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int pos) {
        final EmoticonViewHolder holder = (EmoticonViewHolder) v;
        final Emojicon item = emoticons.get(pos);
        String imageName = item.getIcon();

        String url = EmojiconHelper.getEmoticonDrawableRes(holder.itemView.getContext(), imageName);
        // TextUtils.isEmpty treats null and "" alike, so either result skips the cache lookup for
        // this row.
        if (!TextUtils.isEmpty(url)) {
            Drawable p = EmojiDrawableCache.getInstance().getDrawable(url);
            holder.icon.setImageDrawable(p);
        }

        v.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, through getAdapterPosition, not
                // taken from the bind-time pos, so it follows later inserts and removals. It can
                // be RecyclerView.NO_POSITION once the row has left the data.
                listener.onEmoticonClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return emoticons.size();
    }

    public void clearEmoticons() {
        emoticons.clear();
        notifyDataSetChanged();
    }

    private class EmoticonViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public EmoticonViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public interface OnEmoticonClickListener {
        void onEmoticonClick(Emojicon emoticon, int pos);
    }
}
