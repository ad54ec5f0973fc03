/*
 * Base for RecyclerView adapters that wrap a data list with an optional header row at position 0
 * and an optional footer row at the end. It owns view types 0 and 1 for those rows and hands every
 * other type, and every data bind, to the subclass hooks. getItem shifts positions past the
 * header, so subclasses can read their data by adapter position.
 */
package cn.branonex.baojia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_FOOTER = 1;

    protected boolean hasHeader;
    protected boolean hasFooter;

    protected List<T> items;

    private View headerView;
    private View footerView;
    FooterHolder footerHolder;


    static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                viewHolder = new HeaderHolder(headerView);
                break;
            case VIEW_TYPE_FOOTER:
                // One footer holder is created and then returned for every later footer request,
                // since there is a single footer view.
                if (footerHolder == null) {
                    footerHolder = new FooterHolder(footerView);
                }
                viewHolder = footerHolder;
                break;
            default:
                viewHolder = onCreateItemViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HeaderHolder) && !(holder instanceof FooterHolder)) {
            // The position passed on is the adapter position with the header included; getItem
            // removes the header offset.
            onBindItem((VH)holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        int c = getDataCount();
        if (hasHeader) {
            c++;
        }
        if (hasFooter) {
            c++;
        }
        return c;
    }

    @Override
    public final int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (hasFooter && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Subclass view types must avoid 0 and 1, which the header and footer take first.
            return getDataItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addFooter(View footerView) {
        if (!hasFooter) {
            hasFooter = true;
            this.footerView = footerView;
            // hasFooter is set first, so getItemCount already includes the footer and the inserted
            // index is its last slot. A second call does nothing.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItem(VH holder, final int position);

    public void setItems(List<T> items) {
        // Observers are not notified here, so the caller has to trigger the refresh.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // With a header, position 0 maps to -1 and returns null; otherwise the list index is the
        // position minus the header row.
        if (hasHeader) position--;
        if (position < 0) return null;
        return items.get(position);
    }

    public int getDataItemViewType(int position) {
        return 2;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }
}
