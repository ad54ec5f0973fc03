/*
 * Shows a single top banner ad row and exposes start, stop and destroy calls that reach the banner
 * outside of binding. Creating a row stores a holder, the first bind starts the banner through
 * loadAd, and resumeAd, pauseAd and destroyAd reach the banner through that stored holder. The
 * bound item is cast but never read, so the banner content does not depend on the list data.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ad.AdBanner;
import com.dratetia.libraries.clforum.widget.ad.AdBannerSingleView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * 顶部banner广告
 */
public class ContentAdProvider extends ItemBinder {
    /**
     * Holds the last created holder, so the lifecycle calls reach the banner view from outside
     * binding.
     */
    private BannerHolder holder;
    /**
     * This class never resets loaded, so loadAd sets the ids and starts the banner at most once
     * for each provider instance, whatever the number of rows or binds.
     */
    private boolean loaded;
    /**
     * BannerHolder reads this value in its constructor, so it has to be set before any holder
     * exists; the constructor ensures that.
     */
    private int adMargin;

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // The AdBanner cast still throws if the adapter sends another item type, even though
        // bindBanner ignores the item.
        bindBanner((BannerHolder) viewHolder, (AdBanner) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public ContentAdProvider(int adMargin) {
        this.adMargin = adMargin;
    }

    protected BannerHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_information_ad_top, parent, false);
        // The stored holder and the one returned are separate instances over the same view, so the
        // lifecycle calls act on the same banner view the list shows.
        holder = new BannerHolder(view);
        return new BannerHolder(view);
    }

    protected void bindBanner(BannerHolder holder, AdBanner banner) {
        // Binding only triggers the one-time start; after the first call, later binds leave the
        // banner as it is.
        loadAd();
    }

    /**
     * Starts the banner only once per row instance; later binds do not restart it. It does nothing
     * until a holder exists.
     */
    public void loadAd() {
        if (!loaded && holder != null) {
            holder.bannerView.setIds("3012");
            holder.bannerView.onStart();
            loaded = true;
        }
    }

    /**
     * Restarts the banner without checking loaded, so it may start before loadAd has set its ids.
     */
    public void resumeAd() {
        if (holder != null) {
            holder.bannerView.onStart();
        }
    }

    public void pauseAd() {
        if (holder != null) {
            holder.bannerView.onStop();
        }
    }

    public void destroyAd() {
        if (holder != null) {
            holder.bannerView.onDestroy();
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        AdBannerSingleView bannerView;

        BannerHolder(View itemView) {
            super(itemView);
            bannerView = (AdBannerSingleView) itemView.findViewById(R.id.adBannerView);
            // The banner height is 5/32 of its width. A width of 1080 gives 168.75.
            bannerView.setScale(5f / 32);
            // A height of 48dp converted to pixels is passed together with the constructor's
            // margin, and AdBannerSingleView decides how the two combine.
            bannerView.setFixHeights(DensityUtils.dipToPx(48f), adMargin);
        }
    }
}
