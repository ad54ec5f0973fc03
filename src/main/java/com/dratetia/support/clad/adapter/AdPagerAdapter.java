/*
 * Pager adapter over a fixed list of zone ids that finds the next or previous slot with something
 * to show. Each search walks the holder ring from buildHolders at most once around. It stops at
 * the first slot whose ad is cached in AdRequester or, for custom-view slots, whose createView
 * returns a view. The holders array is rebuilt when the count changes.
 */
package com.dratetia.support.clad.adapter;

import android.support.v4.util.Pair;
import android.view.View;

import com.dratetia.support.clad.model.AdHolder;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.model.CustomViewAdvert;
import com.dratetia.support.clad.net.AdRequester;

public class AdPagerAdapter extends AdBaseAdapter {
    String[] items;
    AdHolder[] holders;

    public AdPagerAdapter(String... items) {
        this.items = items;
        // Built in the constructor, so getCount and getItemViewType are already called here.
        holders = buildHolders();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, so no slot is a custom view unless a subclass overrides this.
        return 1;
    }

    /**
     * Modulo keeps any position inside the array: pos 5 with 3 items maps to items[2].
     */
    @Override
    public String getZoneId(int pos) {
        return items != null ? items[pos % items.length] : null;
    }

    /**
     * The default null means the searches always skip custom-view slots.
     */
    public View createView(int pos) {
        return null;
    }

    public int getHeaderCount() {
        return 0;
    }

    /**
     * Starts at holders[0] when current is null, otherwise at current.next, so current itself is
     * checked last. Example: ring A,B,C with current A, B not cached and C cached returns (C, C's
     * ad). If no slot qualifies, len steps bring the walk back to where it started, and that
     * holder is returned with the ad from the last check: null after a cache miss, or the unused
     * CustomViewAdvert for a custom slot.
     */
    public final Pair<AdHolder, Advert> nextHolder(AdHolder current) {
        AdHolder holder = current == null ? (holders.length > 0 ? holders[0] : null) : current.next;
        Advert ad = null;
        int len = holders.length;
        for (int i = 0; i < len; i++) {
            if (holder.isCustomView) {
                CustomViewAdvert customAd = new CustomViewAdvert();
                ad = customAd;
                customAd.adapterPosition = holder.position;
                View view = createView(holder.position);
                if (view != null) {
                    break;
                }
                holder = holder.next;
            } else {
                ad = AdRequester.getInstance().getAdFromCache(holder.aid);
                if (ad != null) {
                    break;
                }
                holder = holder.next;
            }
        }
        return Pair.create(holder, ad);
    }

    /**
     * Mirror of nextHolder that follows pre links; when current is null it starts at holders[0]
     * itself rather than the slot before it.
     */
    public final Pair<AdHolder, Advert> previousHolder(AdHolder current) {
        AdHolder holder = current == null ? holders[0] : current.pre;
        Advert ad = null;
        int len = holders.length;
        for (int i = 0; i < len; i++) {
            if (holder.isCustomView) {
                CustomViewAdvert customAd = new CustomViewAdvert();
                ad = customAd;
                customAd.adapterPosition = holder.position;
                View view = createView(holder.position);
                if (view != null) {
                    break;
                }
                holder = holder.pre;
            } else {
                ad = AdRequester.getInstance().getAdFromCache(holder.aid);
                if (ad != null) {
                    break;
                }
                holder = holder.pre;
            }
        }
        return Pair.create(holder, ad);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The refresher runs first. Only a change in length triggers a rebuild, so changes that
        // keep the same length keep the zone ids captured at the last build.
        if (holders.length != getCount()) {
            holders = buildHolders();
        }
    }
}
