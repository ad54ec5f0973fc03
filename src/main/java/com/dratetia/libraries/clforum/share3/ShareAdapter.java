/*
 * Binds a list of ShareParams to grid cells showing an icon and a label. A tap is forwarded to the
 * OnShareClickListener with the item's platform and a null scene.
 */
package com.dratetia.libraries.clforum.share3;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.share.content.ShareParams;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {
    /**
     * setItems fills this list, so it is never null.
     */
    private List<ShareParams> items = new ArrayList();
    private ShareDialogView.OnShareClickListener listener;

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView  label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
            label = (TextView) itemView.findViewById(R.id.share_tv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.clforum_row_share_view, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ShareViewHolder holder = (ShareViewHolder) viewHolder;
        final ShareParams item = items.get(position);
        // getType is used as a drawable resource id for the icon background.
        holder.icon.setBackgroundResource(item.getType());
        holder.label.setText(item.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    // The scene is passed as null; the wrapper in ShareDialogView supplies the
                    // scene itself.
                    listener.onShare(viewHolder.itemView.getContext(), item.getPlatform(), null);
                }
            }
        });
    }

    public void setItems(List<ShareParams> items) {
        // Entries are copied into the adapter's own list, so later changes to the caller's list do
        // not affect what is shown until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnShareClickListener(ShareDialogView.OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
