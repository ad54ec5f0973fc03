/*
 * Describes a set of ad slots by count, zone id and view type, and turns them into a ring of
 * AdHolder nodes that pagers walk forwards and backwards. notifyDataSetChanged forwards to the
 * Refresher set by the consumer, if there is one.
 */
package com.dratetia.support.clad.adapter;

import com.dratetia.support.clad.model.AdHolder;

public abstract class AdBaseAdapter {
    Refresher adapterListener;

    public abstract int getCount();

    public abstract String getZoneId(int pos);

    public abstract int getItemViewType(int position);

    public void notifyDataSetChanged() {
        if (adapterListener != null) {
            adapterListener.refresh();
        }
    }

    /**
     * 创建holder双向链表,最后一个和第一个首尾相接
     */
    public final AdHolder[] buildHolders() {
        // Built in two passes because links need every holder to exist: first each holder gets its
        // position, zone id and custom-view flag (view type 2), then pre and next are filled.
        // Index 0 links back to len-1 and len-1 forward to 0; with one item both links point to
        // itself, and a count of 0 gives an empty array.
        AdHolder[] holders = new AdHolder[getCount()];
        int len = holders.length;
        for (int i = 0; i < len; i++) {
            AdHolder holder = new AdHolder();
            holder.position = i;
            holder.aid = getZoneId(i);
            holder.isCustomView = getItemViewType(i) == 2;
            holders[i] = holder;
        }
        for (int i = 0; i < len; i++) {
            AdHolder holder = holders[i];
            if (i == 0) {
                holder.pre = holders[len - 1];
            } else {
                holder.pre = holders[i - 1];
            }
            if (i == len - 1) {
                holder.next = holders[0];
            } else {
                holder.next = holders[i + 1];
            }
        }
        return holders;
    }

    public void setRefresher(Refresher adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface Refresher {
        void refresh();
    }
}
