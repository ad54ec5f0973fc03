/*
 * Adapts PagerAdapter to view holders, recycling them and keeping per-page view state.
 * instantiateItem takes a free holder from the pool for the page's type, or has the subclass
 * create one, then attaches and binds it and restores any saved state; destroyItem only detaches
 * it so the pool can reuse it. saveState collects the hierarchy state of attached holders keyed by
 * getItemKey, and restoreState loads that back for later pages.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ViewHolderPagerAdapter<VH extends PagerViewHolder> extends PagerAdapter {
    private static final String STATE_KEY = ViewHolderPagerAdapter.class.getSimpleName();
    private static final String TAG = ViewHolderPagerAdapter.class.getSimpleName();
    public static boolean debugEnabled = false;
    private SparseArray<HolderPool> holderPools = new SparseArray<>();
    private SparseArray<Parcelable> savedStates = new SparseArray<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if ((object instanceof PagerViewHolder)) {
            PagerViewHolder holder = (PagerViewHolder) object;
            holder.detach(container);
        }
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so after each notifyDataSetChanged the pager destroys and rebuilds
        // every page.
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int itemType = getItemType(position);
        if (holderPools.get(itemType) == null) holderPools.put(itemType, new HolderPool(this));
        PagerViewHolder pagerViewHolder = holderPools.get(itemType).obtain(container, itemType);
        pagerViewHolder.attach(container, position);
        bindViewHolder((VH) pagerViewHolder, position);
        // Restoring after binding lets saved view state override what the bind just set.
        pagerViewHolder.restoreState(savedStates.get(getItemKey(position)));

        return pagerViewHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof PagerViewHolder
                && ((PagerViewHolder) object).itemView == view;
    }

    protected void onHolderRecycled(PagerViewHolder viewHolder) {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the pager has handled the change; the default hook does nothing.
        for (PagerViewHolder viewHolder : getActiveHolders()) {
            onHolderRecycled(viewHolder);
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Set before reading so the nested Parcelables are rebuilt with the caller's class
            // loader.
            bundle.setClassLoader(loader);
            SparseArray<Parcelable> states = bundle.containsKey(STATE_KEY)
                    ? bundle.getSparseParcelableArray(STATE_KEY)
                    : null;
            savedStates = states != null
                    ? states
                    : new SparseArray<Parcelable>();
        }
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        for (PagerViewHolder holder : getActiveHolders()) {
            // Pages that are no longer attached keep whatever state an earlier save or restore
            // left for them.
            savedStates.put(getItemKey(holder.position), holder.saveState());
        }
        bundle.putSparseParcelableArray(STATE_KEY, savedStates);
        return bundle;
    }

    private List<PagerViewHolder> getActiveHolders() {
        List<PagerViewHolder> list = new ArrayList<>();
        for (int i = 0, c = holderPools.size(); i < c; i++) {
            Iterator<PagerViewHolder> viewHolderIterator = holderPools.get(holderPools.keyAt(i)).holders.iterator();
            while (viewHolderIterator.hasNext()) {
                PagerViewHolder holder = viewHolderIterator.next();
                if (holder.attached) list.add(holder);
            }
        }
        return list;
    }

    private static class HolderPool {
        private final ViewHolderPagerAdapter owner;
        private final List<PagerViewHolder> holders;

        HolderPool(ViewHolderPagerAdapter owner) {
            this.owner = owner;
            this.holders = new ArrayList<>();
        }

        /**
         * Returns the first detached holder, or makes a new one through the owner and pools it;
         * pools are per type, so a holder is reused only for its own type.
         */
        PagerViewHolder obtain(ViewGroup container, int viewType) {
            PagerViewHolder holder = null;

            for (int i = 0, c = holders.size(); i < c; i++) {
                holder = holders.get(i);
                if (!holder.attached) return holder;
            }

            holder = owner.createViewHolder(container, viewType);
            holders.add(holder);

            return holder;
        }
    }

    /**
     * By default every page has type 0 and all share one pool.
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * By default a page's saved state is keyed by its position.
     */
    public int getItemKey(int position) {
        return position;
    }

    public abstract VH createViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(VH holder, int position);

    public abstract int getItemCount();
}
