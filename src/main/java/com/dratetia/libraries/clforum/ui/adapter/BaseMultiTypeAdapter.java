/*
 * List adapter that wraps an ItemList with two optional extra rows: the row held in footer sits at
 * position 0 and the row held in header at the last position. getItem and getItemCount are final
 * and turn adapter positions into data indexes, shifting by one when the footer row exists. The
 * constructor registers a ListBinder and a ViewBinder for these rows, and addHeader and addFooter
 * set the view on that single binder before sending notifications.
 */
package com.dratetia.libraries.clforum.ui.adapter;

import android.view.View;

import com.dratetia.libraries.clforum.model.news.NewsModel;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.recycler.extra.binder.ViewBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.libraries.clui.recycler.extra.item.ViewItemType;

public abstract class BaseMultiTypeAdapter extends MultiTypeAdapter {

    protected ItemList items = new ItemList();
    /**
     * One shared instance, returned for every data slot that is null.
     */
    private NewsModel newsModel = new NewsModel();
    private ListItemType header;
    protected ViewItemType footer;

    public BaseMultiTypeAdapter(){
        register(ListItemType.class, new ListBinder());
        register(ViewItemType.class, new ViewBinder());
    }

    @Override
    public final Object getItem(int position) {
        Object item;
        // Footer is tested first. Example: footer, header and 3 data items give a count of 5, with
        // 0 as footer, 4 as header and 1 to 3 as data 0 to 2; a footer alone with no data gives
        // count 1 and position 0 is the footer.
        if(position == 0 && footer != null){
            item = footer;
        } else if(position == getItemCount() - 1 && header != null){
            item = header;
        } else {
            int actualPosition = (footer == null ? position : position - 1);
            Object dataItem = getDataItem(actualPosition);
            // a missing data item is shown as an empty news model
            item = dataItem == null ? newsModel : dataItem;
        }
        return item;
    }

    /**
     * Takes a data index, already shifted past the footer; subclasses may override it to supply
     * items another way.
     */
    public Object getDataItem(int position){
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        int count = getDataCount();
        if(header != null){
            count++;
        }
        if(footer != null){
            count++;
        }
        return count;
    }

    public int getDataCount(){
        // A null list counts as empty, so with no extra rows the adapter shows nothing.
        return items == null ? 0 : items.size();
    }

    /**
     * Position is the count before the header is added, which is the index the new last row will
     * take. Example: 3 data rows and no footer give an insert at 3. An existing header is at count
     * - 1 and is only refreshed.
     */
    public void addHeader(LoadMoreView header) {
        ListBinder binder = (ListBinder) registry.getBinder(ListItemType.class);
        binder.setLoadMoreView(header);

        int position = getItemCount();
        if (this.header == null) {
            this.header = new ListItemType();
            notifyItemInserted(position);
        } else {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * The count is taken while the header still exists, so position - 1 is its old index.
     */
    public void removeHeader() {
        if (header != null) {
            int position = getItemCount();
            header = null;
            notifyItemRemoved(position - 1);
        }
    }

    /**
     * The footer row is always at 0, so inserting it moves every data row and the header down by
     * one.
     */
    public void addFooter(View footerView) {
        ViewBinder binder = (ViewBinder) registry.getBinder(ViewItemType.class);
        binder.setView(footerView);

        if(footer == null){
            footer = new ViewItemType();
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * Reports every row as removed, then puts the header and footer back and reports them as
     * inserted. Example: 3 items plus both rows remove 5 and insert 2.
     */
    public void clearAll(){
        Object oldHeader = header;
        Object oldFooter = footer;
        int itemCount = getItemCount();
        items.clear();
        header = null;
        footer = null;
        notifyItemRangeRemoved(0, itemCount);
        header = (ListItemType) oldHeader;
        footer = (ViewItemType) oldFooter;
        notifyItemRangeInserted(0, this.getItemCount());
    }

}
