/*
 * Base holder for a pager page: it keeps the page's root view, the position it was last attached
 * at and whether it is attached, which ViewHolderPagerAdapter's pools use to find free holders.
 * attach and detach add and remove the root view from the pager container, and saveState and
 * restoreState carry the view hierarchy state in a Bundle.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerViewHolder {

    private static final String STATE_KEY = PagerViewHolder.class.getSimpleName();

    public final View itemView;
    int position;
    boolean attached;

    //是否放大
    protected boolean zoomed;

    public PagerViewHolder(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView should not be null");
        }
        this.itemView = itemView;
    }

    void attach(ViewGroup container, int position) {
        this.attached = true;
        this.position = position;
        container.addView(itemView);
    }

    void detach(ViewGroup container) {
        container.removeView(itemView);
        attached = false;
    }

    /**
     * Anything but a Bundle holding this key is ignored, so a page with no saved state keeps its
     * freshly bound content.
     */
    void restoreState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            SparseArray<Parcelable> sparseParcelableArray = bundle.containsKey(STATE_KEY)
                    ? bundle.getSparseParcelableArray(STATE_KEY)
                    : null;
            if (sparseParcelableArray != null) {
                itemView.restoreHierarchyState(sparseParcelableArray);
            }
        }
    }

    Parcelable saveState() {
        SparseArray<Parcelable> sparseArray = new SparseArray<>();
        itemView.saveHierarchyState(sparseArray);
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray(STATE_KEY, sparseArray);
        return bundle;
    }

}
