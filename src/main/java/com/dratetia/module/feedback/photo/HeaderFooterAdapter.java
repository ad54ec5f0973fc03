/*
 * Generic RecyclerView adapter that can place a header at position 0 and a footer at the last
 * position around a list of T. Its final overrides pick the view type by position, count header
 * and footer in the total, and skip binding them. Subclasses only create and bind normal item
 * holders and may change normal view types. getItem shifts positions back by one when a header is
 * present, so subclasses index their data with adapter positions.
 */
package com.dratetia.module.feedback.photo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基本的RecyclerView数据Adapter，自带Header和Footer，直接继承使用即可
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    protected boolean hasHeader;
    protected boolean hasFooter;

    /**
     * May be null; getDataCount treats null as empty.
     */
    protected List<T> items;

    private View headerView;
    private View footerView;

    // Footer的ViewHolder只创建一次，之后复用
    FooterViewHolder footerViewHolder;

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case TYPE_HEADER:
                vh = new HeaderViewHolder(headerView);
                break;
            case TYPE_FOOTER:
                if (footerViewHolder == null) {
                    footerViewHolder = new FooterViewHolder(footerView);
                }
                vh = footerViewHolder;
                break;
            default:
                vh = onCreateItemViewHolder(parent, viewType);
                break;
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are fixed, so there is nothing to bind for them.
        if (holder instanceof HeaderViewHolder || holder instanceof FooterViewHolder) {
            return;
        }

        onBindItemViewHolder((VH) holder, position);
    }

    @Override
    public final int getItemCount() {
        // For example, 10 items with both a header and a footer give 12.
        int itemCount = getDataCount();
        if (hasHeader) {
            itemCount++;
        }
        if (hasFooter) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType;

        // With 12 positions and both extras, 0 is the header, 11 is the footer and 1 to 10 are
        // normal.
        if (hasHeader && position == 0) {
            viewType = TYPE_HEADER;
        } else if (hasFooter && position == getItemCount() - 1) {
            viewType = TYPE_FOOTER;
        } else {
            viewType = getNormalViewType(position);
        }

        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFooterView(View view) {
        // Only the first call takes effect. hasFooter is set before notifying, so with 10 items
        // the insert is reported at position 10.
        if (!hasFooter) {
            hasFooter = true;
            footerView = view;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void setItems(List<T> items) {
        // Stores the reference only and sends no change notification; callers must refresh the
        // list themselves.
        this.items = items;
    }

    /**
     * 获取对应position位置的数据
     */
    public T getItem(int position) {
        // With a header, adapter position 1 maps to index 0, and the header's position 0 becomes
        // -1 and returns null.
        if (hasHeader) {
            position--;
        }

        if (position < 0) {
            return null;
        }

        return items.get(position);
    }

    /**
     * 获取子类自定义的布局Type，可以复写修改默认的布局
     */
    public int getNormalViewType(int position) {
        return TYPE_NORMAL;
    }

    /**
     * 获取实际数据的个数，不包括Header和Footer
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * ViewHolder创建回调方法
     */
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Holder与数据绑定回调
     */
    protected abstract void onBindItemViewHolder(VH holder, int position);
}
