/*
 * Holds the adapter, the current index, the cyclic flag and the change listeners that a subclass
 * draws from. setCurrentItem is the single place where the index moves and listeners are told.
 * invalidateWheel only clamps the index after the adapter changes, without telling anyone. Both
 * request a redraw.
 */
package com.dratetia.libraries.clui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel's state: its items, the current item, whether it wraps round, and its listeners.
 */
public abstract class AbstractWheel extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * A cyclic wheel wraps the index round; otherwise it is held to the first or last item.
     * The listeners hear of a change only.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items nothing changes and no redraw is requested.
        if (count == 0) {
            return;
        }
        // Example with 5 items: -1 becomes 4 and 7 becomes 2 when cyclic, while a non-cyclic wheel
        // makes them 0 and 4.
        int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // Iterates a copy, so a listener that adds listeners during the call does not break
            // the loop.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
    }

    /**
     * Call after the adapter's items changed: the current item is kept within them.
     */
    public void invalidateWheel(boolean clearCaches) {
        int count = getItemsCount();
        if (currentItem >= count) {
            // An empty adapter leaves the index at 0; e.g. 3 items with current 5 gives 2.
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }
}
