/*
 * Turns one CarListCarModel into a list row. createViewHolder inflates the car row layout and
 * caches its two views in a CarHolder. bind then sets the name and starts an image load for the
 * cover into the cached ImageView.
 */
package com.dratetia.libraries.clforum.carlist.binder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.carlist.mvp.presenter.CarListPresenter;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

/**
 * A car of the list: its series' picture and its name.
 */
public class CarListCarBinder extends ItemBinder<CarListCarModel, CarListCarBinder.CarHolder> {

    /**
     * A car row has no action of its own, so it needs nothing of the presenter.
     */
    public CarListCarBinder(CarListPresenter presenter) {
    }

    @Override
    protected CarHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView itself; the
        // parent is used only for layout params.
        return new CarHolder(inflater.inflate(R.layout.clforum_row_car_list_car, parent, false));
    }

    @Override
    protected void bind(CarHolder holder, CarListCarModel item) {
        holder.nameView.setText(item.getCar_name());
        // The request goes to the holder's own ImageView, so a recycled holder gets a fresh
        // request for its new car on every bind.
        ImageLoader.displayImage(holder.coverView.getContext(),
                new ImageRequest.ImageRequestBuilder().url(item.getCover()).into(holder.coverView).build());
    }

    static class CarHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;

        CarHolder(View itemView) {
            super(itemView);
            // The views are found once per holder, so the frequent bind calls do no lookups.
            coverView = (ImageView) itemView.findViewById(R.id.ivCover);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
