/*
 * Grid adapter that inflates one row per ShareItem, showing the item's icon as a background and
 * its label as text. Taps are reported to a ShareDialog.OnShareListener with the item's share type
 * and a null scene, which ShareDialog fills in.
 */
package cn.branonex.chelunheadline.share.sharedialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.share.sharemodel.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    /**
     * Owned list: setItems copies into it, so later edits to the caller's list don't show until
     * setItems runs again.
     */
    private List<ShareItem> items = new ArrayList<>();
    private ShareDialog.OnShareListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_share_view, parent, false);
        return new ShareViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int index) {
        ShareViewHolder holder = (ShareViewHolder) vh;
        final ShareItem item = items.get(index);
        holder.icon.setBackgroundResource(item.getIconRes());
        holder.label.setText(item.getLabel());
        // The click listener is set on every bind so a recycled view reports the item now bound to
        // it. The listener field is read at tap time, so setting it after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(vh.itemView.getContext(), item.getShareType(), null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null list throws NullPointerException from addAll, after the old items have already been
     * cleared.
     */
    public void setItems(List<ShareItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_tv);
        }
    }

    public void setListener(ShareDialog.OnShareListener listener) {
        this.listener = listener;
    }
}
