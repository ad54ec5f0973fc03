/*
 * Supplies the RecyclerView row that holds the add-photo button. createViewHolder inflates the row
 * layout and wraps it in a holder that finds the button, and bind casts the holder and item before
 * attaching a click handler to that button. A tap is forwarded to the listener given to the
 * constructor, so the host screen decides what adding a photo does.
 */
package com.dratetia.libraries.clforum.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdPolicy;
import com.dratetia.libraries.clui.adapter.ItemBinder;

public class AddPhotoAdapter extends ItemBinder {
    private OnAddClickListener listener;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        // The casts assume the list gives this binder only AdPolicy items; any other type throws
        // ClassCastException here.
        bindAddItem((AddPhotoViewHolder) holder, (AdPolicy) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    public AddPhotoAdapter(OnAddClickListener listener) {
        this.listener = listener;
    }

    protected AddPhotoViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.clforum_row_take_photo_add, parent, false);
        return new AddPhotoViewHolder(itemView);
    }

    protected void bindAddItem(final AddPhotoViewHolder holder, AdPolicy ptItem) {

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing instead of throwing.
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });

    }

    static class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout addButton;

        AddPhotoViewHolder(View itemView) {
            super(itemView);

            addButton = (RelativeLayout) itemView.findViewById(R.id.rlAdd);
        }
    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
