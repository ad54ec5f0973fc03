package com.dratetia.libraries.clforum.information.adapter;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

/**
 * Keeps the entity list and, while hasLoadMore is true, shows one extra footer row after the last
 * entity.
 */
public class LoadMoreAdapter extends MultiTypeAdapter {

    private ItemList items = new ItemList();

    protected boolean hasLoadMore = true;

    @Override
    public Object getItem(int position) {

        // The last row is the footer only while hasLoadMore is true, so it never reaches items.get
        // with an index equal to items.size().
        if (position == getItemCount() - 1 && hasLoadMore) {
            return new ListItemType();
        }

        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer row reports the type registered for ListItemType, so that class must be
        // registered with this adapter.
        if (position == getItemCount() - 1 && hasLoadMore) {
            return getTypeIndex(ListItemType.class);
        }

        return super.getItemViewType(position);
    }



    /**
     * Count of item list plus load-more-footer row.
     *
     * @return Item list size, plus 1 when the load-more row is shown
     */
    @Override
    public int getItemCount() {
        // With 5 items and hasLoadMore true this returns 6, and row 5 is the footer.
        int size = items.size();

        return hasLoadMore ? size + 1 : size;
    }

    /**
     * Replace the entity in list that need to be updated.
     *
     * @param newItem New entity
     */
    public void updateItem(Object newItem) {
        if (CollectionUtils.isNotNull(newItem)) {
            // Lookup uses equals, so the new entity must compare equal to the old one for the slot
            // to be found and replaced.
            if (items.contains(newItem)) {
                int index = items.indexOf(newItem);
                items.set(index, newItem);
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Replace the entity in list that need to be deleted, and replace to be a new entity.
     *
     * @param deleteEntity Entity that need to be deleted.
     * @param newEntity    New entity that instead the destroyed entity.
     */
    public void replaceItem(Object deleteEntity, Object newEntity) {
        if (!CollectionUtils.isNull(deleteEntity) && !CollectionUtils.isNull(newEntity)) {
            if (items.contains(deleteEntity)) {
                int index = items.indexOf(deleteEntity);
                // The list is changed here and the changed row is notified so the view rebinds it.
                items.set(index, newEntity);
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Append entity into the end of item list.
     *
     * @param newEntity New entity
     */
    public void appendItem(Object newEntity) {
        if (CollectionUtils.isNotNull(newEntity)) {
            // The new entity's index is the old size, taken before the add.
            int index = items.size();
            items.add(newEntity);
            notifyItemInserted(index);
        }
    }

    /**
     * Insert entity into the special position in item list.
     *
     * @param newEntity New entity
     * @param position A specialist position.
     */
    public void insertItem(Object newEntity, int position) {
        // A position equal to items.size() appends; a larger one is ignored, and a negative one is
        // passed on to the list.
        if (!CollectionUtils.isNull(newEntity) && items.size() >= position) {
            items.add(position, newEntity);
            notifyItemInserted(position);
            // Rows after the insertion point are notified as well, because their positions moved
            // down by one.
            notifyItemRangeChanged(position, items.size());
        }
    }

    /**
     * Insert entity collection into the special position in item list.
     *
     * @param newEntities New entity collection
     * @param position A specialist position.
     */
    public void insertItems(ItemList newEntities, int position) {
        // Null or empty collections and positions past the end are ignored.
        if (!CollectionUtils.isNull(newEntities) && !newEntities.isEmpty() && items.size() >= position) {
            items.addAll(position, newEntities);
            notifyItemRangeInserted(position, newEntities.size());
        }
    }

    /**
     * Set a new item list. And the old list will be cleared before ste entities.
     *
     * @param newList Entity collection.
     */
    public void setItems(ItemList newList) {
        // An empty or null list is ignored, so the current items stay; it cannot be used to clear
        // the adapter.
        if (!CollectionUtils.isNull(newList) && !newList.isEmpty()) {
            items.clear();
            items.addAll(newList);
            notifyDataSetChanged();
        }
    }

    /**
     * Add more entities into item list, and append them to the end of the list.
     *
     * @param newEntities Entity collection need to add.
     */
    public void addItems(ItemList newEntities) {
        // New entities go after the old last entity, so notification starts at the old size.
        if (CollectionUtils.isNotEmpty(newEntities)) {
            int index = items.size();
            items.addAll(newEntities);
            notifyItemRangeInserted(index, newEntities.size());
        }
    }

    /**
     * Delete the entity and notify to deleted the item in view.
     *
     * @param deleteItem Entity that need to be deleted.
     */
    public void removeItem(Object deleteItem) {
        // Only the first equal entity is removed.
        if (items.contains(deleteItem)) {
            int index = items.indexOf(deleteItem);
            items.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one are notified because their positions moved up by one.
            notifyItemRangeChanged(index, items.size() - index);
        }
    }

    /**
     * Move to the special position, and delete entities until the end of list.
     *
     * @param position Need to be deleted start position.
     */
    public void removeFrom(int position) {
        if (position < items.size()) {
            int totalSize = items.size();
            // Removing at the same index each time shifts the tail forward; the loop runs
            // totalSize - position times, e.g. 3 removals for position 2 and size 5.
            for (int idx = position; idx < totalSize; idx++) {
                items.remove(position);
            }
            notifyItemRangeRemoved(position, totalSize - position);
        }
    }

    /**
     * Returns the live list, so changes made through it skip every notification.
     */
    public ItemList getItems() {
        return items;
    }
}
