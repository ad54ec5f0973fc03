/*
 * Serves the car list's rows from an ItemList the screen can swap out. Each position is looked up
 * in whatever list is current, so the count and the items always agree.
 */
package com.dratetia.libraries.clforum.carlist.adapter;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;

/**
 * The car list's rows (header, cars, footer), each bound by the binder registered for its class.
 * The list is the screen's own: it is kept, not copied.
 */
public class CarListAdapter extends MultiTypeAdapter {

    private ItemList items = new ItemList();

    public void setItems(ItemList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row after the held list was changed in place, since the adapter keeps the same
     * list object.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
