/*
 * Shows a single header banner ad in the list and forwards lifecycle calls to it. createViewHolder
 * inflates the row and stores the new holder in a field. Binding starts the ad through loadAd and
 * registers a status listener that toggles the surrounding title and spacer views. resumeAd,
 * pauseAd and destroyAd forward to the stored banner's onStart, onStop and onDestroy, for the host
 * screen to call from its own lifecycle.
 */
package com.dratetia.libraries.clforum.information.provider.ad;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdFeedSlot;
import com.dratetia.libraries.clforum.widget.ad.AdBannerSingleView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.clad.view.AdView;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * Holds only the most recently created holder, so loadAd, resumeAd, pauseAd and destroyAd act on
 * that one banner alone.
 */
public class HeaderAdProvider extends ItemBinder {

    /**
     * Null until the first holder is created; every lifecycle method checks it before use.
     */
    private AdViewHolder holder;
    /**
     * Fixed at construction and read by each AdViewHolder constructor to size the banner.
     */
    private int adStyle;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        this.bindAd((AdViewHolder) holder, (AdFeedSlot) data);
    }

    /**
     * Set once the banner has been started, and never cleared in this class.
     */
    private boolean adLoaded;

    public HeaderAdProvider(int adStyle) {
        this.adStyle = adStyle;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder5(inflater, parent);
    }

    protected AdViewHolder createViewHolder5(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.row_information_focus_ad, parent, false);
        this.holder = new AdViewHolder(layout);
        return holder;
    }

    /**
     * The listener hides or shows the title and spacer views as ads arrive, so an empty ad leaves
     * no blank frame.
     */
    protected void bindAd(final AdViewHolder holder, AdFeedSlot adFeedSlot) {
        // loadAd works on the stored field, the most recently created holder, rather than on the
        // holder passed to this method.
        this.loadAd();
        holder.adBannerView.setAdStatuListener(new AdView.AdStatusListener() {
            @Override
            public void onAdsEmpty() {
                holder.titleLayout.setVisibility(View.GONE);
                holder.topView.setVisibility(View.GONE);
                holder.bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAdsReady() {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.topView.setVisibility(View.VISIBLE);
                holder.bottomView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ids are set and onStart called once per adapter; later binds skip this. Calling before any
     * holder exists does nothing and leaves adLoaded false.
     */
    public void loadAd() {
        if (!adLoaded && holder != null) {
            holder.adBannerView.setIds("3016");
            holder.adBannerView.onStart();
            adLoaded = true;
        }
    }

    public void resumeAd() {
        // Calls onStart whenever a holder exists, without consulting adLoaded.
        if (holder != null) holder.adBannerView.onStart();
    }

    public void pauseAd() {
        if (holder != null) holder.adBannerView.onStop();
    }

    public void destroyAd() {
        // Leaves both holder and adLoaded as they are, so a later loadAd does nothing.
        if (holder != null) holder.adBannerView.onDestroy();
    }

    /**
     * Non-static, so its constructor can read the provider's adStyle.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        AdBannerSingleView adBannerView;
        View bottomView;
        View topView;
        RelativeLayout titleLayout;

        AdViewHolder(View view) {
            super(view);
            adBannerView = (AdBannerSingleView) view.findViewById(R.id.adBannerView);
            bottomView = view.findViewById(R.id.viewBottom);
            topView = view.findViewById(R.id.viewTop);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rlTitle);

            // Scale and height are configured once when the holder is created; binds never change
            // them.
            adBannerView.setScale(0.5f);
            // adStyle comes from the outer adapter, so the fixed 48dp height uses the style given
            // at construction.
            adBannerView.setFixHeights(DensityUtils.dp2px(48), adStyle);
        }

    }

}
