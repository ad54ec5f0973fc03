/*
 * Renders a single tappable row at the end of the list. Each tap is passed to a listener given at
 * construction, and the row's recommend label is shown or hidden from the bound ClickState.
 * Binding reads isClickPerform every time, so the label always reflects the state the adapter
 * passes. The binder itself never changes that state.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.ClickState;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;

/**
 * A tail row that runs a callback when tapped. The recommend text hides once a click has been
 * performed.
 */
public class MoreCarProvider extends ItemBinder {

    /**
     * The callback carries no arguments, so the handler learns nothing about the bound item or row
     * through it.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private OnMoreClickListener listener;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        // The casts require a MoreViewHolder and a ClickState; any other item type throws
        // ClassCastException.
        this.bindMore((MoreViewHolder) holder, (ClickState) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder7(inflater, parent);
    }

    public MoreCarProvider(OnMoreClickListener listener) {
        this.listener = listener;
    }

    protected MoreViewHolder createViewHolder7(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.clforum_row_information_more_provider, parent, false);
        return new MoreViewHolder(layout);
    }

    protected void bindMore(MoreViewHolder holder, final ClickState data) {
        // The click does not touch data, so the label changes only when a later bind receives an
        // updated ClickState.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener comes from the constructor and is not null-checked, so a null listener
                // throws on tap.
                listener.onMoreClick();
            }
        });
        // Visibility is reset on every bind, because recycled holders keep their old state.
        if (data.isClickPerform()) {
            holder.recommendText.setVisibility(View.GONE);
        } else {
            holder.recommendText.setVisibility(View.VISIBLE);
        }
    }

    static class MoreViewHolder extends AnnotatedViewHolder {

        TextView recommendText;

        MoreViewHolder(View view) {
            super(view);
            recommendText = (TextView) view.findViewById(R.id.tvRecommend);
        }
    }

}
