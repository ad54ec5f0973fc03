/*
 * Fills one related-car row from a RelevantCar item with a plain title, a logo fetched by the
 * image loader, and a subtitle rendered from HTML markup. Tapping the row passes the car's link to
 * the courier client created in the constructor, with an empty third argument. The holder looks up
 * its three views once, so each bind only sets content and the click listener.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.InformationRecommendModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

/**
 * Binds a relevant-car row: title, logo, an HTML-formatted subtitle, and a click that opens the
 * car link.
 */
public class RelevantCarProvider extends ItemBinder {

    /**
     * Created once per provider and shared by the click listener of every row it binds.
     */
    AppCourierClient courierClient;

    public RelevantCarProvider() {
        courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // The casts require a CarHolder and a RelevantCar; any other item type throws
        // ClassCastException.
        bindCar((CarHolder) holder, (InformationRecommendModel.RecommendSection.RelevantCar) model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected CarHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.clforum_row_information_relevant_car, parent, false);
        return new CarHolder(contentView);
    }

    protected void bindCar(CarHolder holder, final InformationRecommendModel.RecommendSection.RelevantCar car) {
        holder.titleView.setText(car.getTitle());
        // Each bind issues a new request into logoView, so a recycled row is pointed at the
        // picture URL of the car it now shows.
        ImageLoader.displayImage(holder.itemView.getContext(),
                new ImageRequest.ImageRequestBuilder().into(holder.logoView).url(car.getPic()).build());
        // The subtitle is parsed as HTML. The holder looks up this view by the id tvPrice.
        holder.subtitleView.setText(Html.fromHtml(car.getSub_title()));
        // The listener captures this bind's car, so a recycled row opens the link of the item it
        // currently displays.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no courier client exists, the click does nothing.
                if (courierClient != null) {
                    courierClient.openUrl(v.getContext(), car.getLink(), "");
                }
            }
        });
    }

    static class CarHolder extends AnnotatedViewHolder {

        ImageView logoView;
        TextView titleView;
        TextView subtitleView;

        CarHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitleView = (TextView) itemView.findViewById(R.id.tvPrice);
            logoView = (ImageView) itemView.findViewById(R.id.ivLogo);
        }
    }
}
