/*
 * List adapter that keeps its own copy of the items and, while showFooter is true, reports one
 * extra row after them whose item is a new ListItemType and whose view type is that class's type
 * index.
 */
package cn.branonex.chelunheadline.base;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

public class FooterAdapter extends MultiTypeAdapter {

    protected boolean showFooter = true;

    private ItemList items = new ItemList();

    @Override
    public Object getItem(int position) {
        // With 3 items and the footer on, the count is 4 and position 3 is the footer; with the
        // footer off, every position maps straight into items.
        return position == getItemCount() - 1 && showFooter ? new ListItemType() : items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 && showFooter ? getTypeIndex(ListItemType.class) : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size() + (showFooter ? 1 : 0);
    }

    /**
     * Changes the count without notifying the adapter, so the footer appears or goes only on the
     * next refresh.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setItems(ItemList items) {
        // A null or empty list is ignored and the current items stay shown; otherwise the contents
        // are copied in, replacing the old ones.
        if (!CollectionUtils.isEmpty(items) && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }
    }

}
