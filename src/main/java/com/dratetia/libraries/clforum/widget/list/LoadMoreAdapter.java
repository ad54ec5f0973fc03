/*
 * Adapter over an item list with an optional trailing footer row of type ListItemType, which stays
 * off until setShowFooter(true). List indexes equal adapter positions.
 */
package com.dratetia.libraries.clforum.widget.list;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

public class LoadMoreAdapter extends MultiTypeAdapter {
    private ItemList items;
    private boolean showFooter;

    public LoadMoreAdapter() {
        items = new ItemList();
    }

    /**
     * Only stores the flag and sends no change notice, so the footer row shows or goes at the next
     * redraw.
     */
    public void setShowFooter(boolean hasFooter) {
        this.showFooter = hasFooter;
    }

    @Override
    public Object getItem(int position) {
        // The footer is the last row only while it is shown. With 10 items it is position 10, and
        // positions 0 to 9 are list items.
        if (position == getItemCount() - 1 && showFooter) {
            return new ListItemType();
        }
        return items.get(position);
    }

    @Override
    public Class getItemClass(Object item) {
        return super.getItemClass(item);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && showFooter) {
            return getTypeIndex(ListItemType.class);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return showFooter ? items.size() + 1 : items.size();
    }

    public void replaceItems(ItemList list) {
        if (!CollectionUtils.isEmpty(list) && !list.isEmpty()) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void appendItems(ItemList list) {
        if (!CollectionUtils.isEmpty(list) && !list.isEmpty()) {
            // The insert point is the old list size, which is also where the footer sits. With 10
            // items, 5 new ones are announced at 10 to 14 and the footer moves to 15.
            int itemCount = items.size();
            items.addAll(list);
            notifyItemRangeInserted(itemCount, list.size());
        }
    }
}
