/*
 * Binds an in-feed ad row. createViewHolder inflates the ad layout into an AdHolder, and bind
 * casts the item to AdModel and passes both to bindAd. On the first bind of a model, bindAd
 * requests ads for the zone id chosen by the model's adCount and hides the row until the listener
 * reports back. The request flag on the model stops later binds from asking again. When an advert
 * with the matching zone id arrives, it is stored on the model and drawn by bindAdContent, so a
 * rebound row reuses the stored advert instead of loading again.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdModel;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.widget.ad.AdSourceHelper;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.view.AdCustomView;
import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

/**
 * 信息流广告
 */
public class AdRow extends ItemBinder {
    /**
     * Set by createHolder to the holder it last built; each new holder replaces the previous one.
     */
    private AdHolder holder;
    private float width;

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // Both casts assume the adapter routes only AdModel items and holders from
        // createViewHolder to this binder; anything else throws ClassCastException.
        AdHolder adHolder = (AdHolder) viewHolder;
        AdModel model = (AdModel) item;
        bindAd(adHolder, model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public AdRow(float width) {
        this.width = width;
    }

    protected AdHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_information_flow_ad, parent, false);
        holder = new AdHolder(view);
        return holder;
    }

    protected void bindAd(final AdHolder holder, final AdModel adModel) {
        // adCount indexes AdSourceHelper.adSourceIds, so it must be within that array's bounds.
        // The same id is used here, for the request below, and for the zone check in the listener.
        holder.adView.setIds(AdSourceHelper.adSourceIds[adModel.adCount]);
        // A new listener is attached on every bind, so a recycled holder delivers results to the
        // model it currently shows rather than to an earlier one.
        holder.adView.setCustomViewListener(new AdCustomView.CustomViewListener() {
            @Override
            public void onViewReady(AdCustomView adCustomView) {
            }

            @Override
            public void onAdsLoaded(List<Advert> list) {
                if (list != null && list.size() > 0) {
                    Advert advert = list.get(0);
                    // The zone id is compared as a string. For example, with adCount 2 the advert
                    // is kept only if its zone id, as text, equals adSourceIds[2]. An advert from
                    // another zone is ignored and the row stays as it was.
                    if (TextUtils.equals(String.valueOf(advert.getZoneid()), AdSourceHelper.adSourceIds[adModel.adCount])) {
                        adModel.ad = advert;
                        bindAdContent(holder, advert);
                    }
                } else {
                    holder.rowContainer.setVisibility(View.GONE);
                    holder.adView.setVisibility(View.GONE);
                }
            }
        });
        // There are three states. If the model was never requested, request and hide. If it was
        // requested and an advert is stored, draw it. If it was requested but no advert is stored
        // (still loading, empty result or zone mismatch), keep the row hidden.
        if (!adModel.isReq()) {
            holder.adView.loadAds(AdSourceHelper.adSourceIds[adModel.adCount], true, 0);
            holder.rowContainer.setVisibility(View.GONE);
            holder.adView.setVisibility(View.GONE);
            // The flag is set as soon as the request is sent, so a rebind while the request is in
            // flight takes the hidden branch instead of sending a duplicate request.
            adModel.setReq(true);
        } else if (adModel.ad != null) {
            bindAdContent(holder, adModel.ad);
        } else {
            holder.rowContainer.setVisibility(View.GONE);
            holder.adView.setVisibility(View.GONE);
        }
    }

    private void bindAdContent(final AdHolder holder, final Advert advert) {
        holder.sourceView.setText("广告");
        // This reverses the hiding done in bindAd, so a row hidden while it waited becomes visible
        // once content arrives.
        holder.rowContainer.setVisibility(View.VISIBLE);
        holder.adView.setVisibility(View.VISIBLE);
        // The click reports and caches the advert captured at bind time, not whatever the model
        // holds later.
        holder.adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.adView.reportAdClick(advert);
                holder.adView.cacheAd(advert);
            }
        });
        holder.adImageWrapper.setAdData(advert, 2);

        holder.titleView.setText(NumberUtils.nullToEmpty(advert.getName()));
        // With an image URL, the image view is given a fixed 104 × 70 dp size converted to pixels.
        // Without one, the image view is hidden.
        if (!TextUtils.isEmpty(advert.getImgURL())) {
            holder.singleImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.singleImage.getLayoutParams();
            params.width = DensityUtils.dipToPx(104f);
            params.height = DensityUtils.dipToPx(70f);
            holder.singleImage.setLayoutParams(params);

            ImageRequest imageRequest = new ImageRequest.ImageRequestBuilder()
                    .url(advert.getImgURL())
                    .into(holder.singleImage)
                    .placeholder(new ColorDrawable(0xffe9e9e9))
                    .build();
            ImageLoader.display(holder.singleImage.getContext(), imageRequest);
        } else {
            holder.singleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's views once and sets up the ad view so that it loads only through bindAd's
     * explicit loadAds call.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        AdCustomView adView;
        AdImgWrapperView adImageWrapper;

        CustomGifImageView singleImage;
        TextView sourceView, viewsView, replyView;
        RichTextView titleView;
        FrameLayout rowContainer;

        AdHolder(View itemView) {
            super(itemView);
            adView = (AdCustomView) itemView.findViewById(R.id.ad_custom_view);
            adImageWrapper = (AdImgWrapperView) itemView.findViewById(R.id.wrapper_view);
            singleImage = (CustomGifImageView) itemView.findViewById(R.id.single_iv);
            sourceView = (TextView) itemView.findViewById(R.id.main_info_src_tv);
            viewsView = (TextView) itemView.findViewById(R.id.main_info_views_tv);
            replyView = (TextView) itemView.findViewById(R.id.main_info_reply_tv);
            titleView = (RichTextView) itemView.findViewById(R.id.main_info_title);
            rowContainer = (FrameLayout) itemView.findViewById(R.id.rowItem);

            adView.setFixHeights(DensityUtils.dipToPx(48f), 0);
            adView.setNeedAttachWindowReqAd(false);
            // shouldRefresh always returns false, so the ad view is never told to refresh on its
            // own.
            adView.setRefreshListener(new AdCustomView.RefreshListener() {
                @Override
                public boolean shouldRefresh() {
                    return false;
                }
            });
        }
    }
}
