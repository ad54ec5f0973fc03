/*
 * Binds a pinned row backed by AdJump items. It inflates the pinned layout, and bindStick is an
 * empty protected hook, so this class shows only the layout's static content.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdJump;
import com.dratetia.libraries.clui.adapter.ItemBinder;

public class StickRow extends ItemBinder {
    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // The item must be an AdJump; any other type throws ClassCastException at this cast.
        StickHolder vh = (StickHolder) viewHolder;
        bindStick(vh, (AdJump) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected StickHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_information_stick, parent, false);
        return new StickHolder(view);
    }

    /**
     * 绑定置顶
     *
     * @param jump   跳转数据
     */
    protected void bindStick(final StickHolder holder, AdJump jump) {

    }

    /**
     * Holds no view references, since the base binding changes nothing.
     */
    static class StickHolder extends RecyclerView.ViewHolder {

        StickHolder(View itemView) {
            super(itemView);
        }
    }
}
