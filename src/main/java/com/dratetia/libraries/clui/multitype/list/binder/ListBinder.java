/*
 * Binds the list footer item to a vertical LinearLayout row that holds the load-more view and,
 * below it, the optional foot view. Both are single instances set from outside, so each bind
 * empties the row and moves the views into it, taking them out of whatever row or container held
 * them before.
 */
package com.dratetia.libraries.clui.multitype.list.binder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;

/**
 * 列表尾部: shows the load-more view, and below it an optional foot view, in the footer row.
 */
public class ListBinder extends ItemBinder<ListItemType, RecyclerView.ViewHolder> {

    private LoadMoreView loadMoreView;
    private View footView;

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setFootView(View footView) {
        this.footView = footView;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The container starts empty; children are only added in bind, because the views it shows
        // can be replaced or move between rows.
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, ListItemType item) {
        ViewGroup container = (ViewGroup) viewHolder.itemView;
        // Clearing first fixes the order, load-more view above foot view, whatever the row held
        // before.
        container.removeAllViews();
        moveInto(container, loadMoreView);
        moveInto(container, footView);
    }

    /**
     * A view has one parent: a row made anew takes the view over from the old row.
     */
    static void moveInto(ViewGroup container, View view) {
        // A view that was never set is skipped, so the row can hold one, both or neither.
        if (view == null) {
            return;
        }
        // addView fails for a view that still has a parent, so the view is detached from its old
        // row first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
