/*
 * Adapter whose rows are an optional header item at position 0, then the item list, then a
 * ListItemType footer row while showFooter is on, which it is by default. Positions are mapped to
 * list indexes by skipping the header, and replaceItems and appendItems keep the list and the
 * change notices in step.
 */
package com.dratetia.libraries.clforum.widget.list;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.list.item.HeaderItem;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

public class HeaderFooterAdapter extends MultiTypeAdapter {
    private ItemList items;
    private boolean showFooter = true;
    private HeaderItem header;

    public HeaderFooterAdapter() {
        items = new ItemList();
    }

    public void setShowFooter(boolean hasFooter) {
        this.showFooter = hasFooter;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // With a header, 3 items and the footer on, getItemCount is 5. Position 0 is the header,
        // position 4 is a new ListItemType, and positions 1 to 3 map to list indexes 0 to 2.
        if (position == 0 && header != null) {
            obj = header;
        } else if (position == getItemCount() - 1 && showFooter) {
            obj = new ListItemType();
        } else {
            obj = items.get(header != null? position - 1:position);
        }
        return obj;
    }

    public ItemList getItems() {
        return items;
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
        int count = showFooter ? items.size() + 1 : items.size();
        return header != null ? count + 1 : count;
    }

    /**
     * A list that is empty, or that CollectionUtils reports empty, leaves the current rows.
     * Otherwise every row is redrawn.
     */
    public void replaceItems(ItemList list) {
        if (!CollectionUtils.isEmpty(list) && !list.isEmpty()) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void appendItems(ItemList list) {
        if (!CollectionUtils.isEmpty(list) && !list.isEmpty()) {
            // The count taken here includes the header row but not the footer row.
            int itemCount = showFooter ? getItemCount() - 1 : getItemCount();
            items.addAll(list);
            notifyItemRangeInserted(itemCount, list.size());
        }
    }
}
