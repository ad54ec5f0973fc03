/*
 * Holds PhotoItem entries for a MultiTypeAdapter and adds one extra trailing slot, which getItem
 * fills with a new AdPolicy. A list of n items shows n+1 rows, and an empty list shows none. Each
 * mutator changes the list and then sends the matching adapter notification.
 */
package com.dratetia.libraries.clforum.adapter2;

import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.ad.AdPolicy;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.support.util.helper.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ForumModelListAdapter extends MultiTypeAdapter {

    private List<PhotoItem> items = new ArrayList<>();

    /**
     * Null or empty input is ignored and the old items stay, so use clearItems to empty the
     * adapter.
     */
    public void setItems(List<PhotoItem> items) {
        if (!CollectionUtils.isNull(items) && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    @Override
    public Object getItem(int pos) {
        if (items.size() == 0) {
            return null;
        }
        if (pos == getItemCount() - 1) { // 最后一项为附加条目
            return new AdPolicy();
        }
        return items.get(pos);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(PhotoItem item) {
        if (CollectionUtils.isNotNull(item)) {
            int size = items.size();
            items.add(item);
            notifyItemInserted(size);
        }
    }

    public void removeItem(Object obj) {
        if (items.contains(obj)) {
            int index = items.indexOf(obj);
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // Example: 3 items give a count of 4. Positions 0 to 2 map to items and position 3 to the
        // AdPolicy; 0 items give 0, with no lone trailing slot.
        return count != 0 ? 1 + count : 0;
    }
}
