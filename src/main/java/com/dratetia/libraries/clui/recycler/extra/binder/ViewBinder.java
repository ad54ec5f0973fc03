/*
 * Binds a ViewItemType row to a FrameLayout that holds the one view set through setView. Because
 * that same instance serves every row of this type, bind clears the container and moves the view
 * into it from any previous parent; with no view set, the row stays empty.
 */
package com.dratetia.libraries.clui.recycler.extra.binder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.recycler.extra.item.ViewItemType;

/**
 * Shows a view set from outside (e.g. a footer view) as a row.
 */
public class ViewBinder extends ItemBinder<ViewItemType, RecyclerView.ViewHolder> {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The row is full width and wraps its height, so it is as tall as the view moved into it.
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, ViewItemType item) {
        ViewGroup container = (ViewGroup) viewHolder.itemView;
        container.removeAllViews();
        // Rows bound before setView, or after it is set to null, stay empty because removeAllViews
        // has already run.
        if (view == null) {
            return;
        }
        // a view has one parent: a row made anew takes the view over from the old row
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
