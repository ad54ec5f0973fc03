/*
 * Leaves the drawing to the caller. Every ad-list change goes to the CustomViewListener, and the
 * show tracking inherited from AdView starts when the list has ads and stops otherwise. The
 * current ad is read from the requester's cache for this view's ids, and isActive lets the
 * RefreshListener hold back loading of the next ad.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;

import java.util.List;

/**
 * Ad container whose content the caller lays out: it loads the ads of its ids, hands them to the
 * CustomViewListener, reports the show while on screen and asks the RefreshListener before it
 * loads the next ad.
 */
public class AdCustomView extends AdView {

    CustomViewListener customViewListener;
    RefreshListener refreshListener;

    public AdCustomView(Context context) {
        super(context);
    }

    public AdCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomViewListener(CustomViewListener customViewListener) {
        this.customViewListener = customViewListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onAdListChanged(List<Advert> source) {
        if (customViewListener != null) {
            // onViewReady always comes before onAdsLoaded, on every change, including null or
            // empty lists.
            customViewListener.onViewReady(this);
            customViewListener.onAdsLoaded(source);
        }
        // Null and empty lists both stop the tracking, whether or not a listener is set.
        if (source != null && !source.isEmpty()) {
            startShowing();
        } else {
            stopShowing();
        }
    }

    @Override
    public Advert getCurrentAd() {
        // Read from the shared cache on every call, so it follows cache updates. The first cached
        // ad counts as current, and an empty cache gives null.
        List<Advert> ads = AdRequester.getInstance().getAdsFromCache(ids);
        return ads != null && !ads.isEmpty() ? ads.get(0) : null;
    }

    @Override
    public boolean isActive() {
        // Without a RefreshListener the view always counts as active.
        return refreshListener == null || refreshListener.shouldRefresh();
    }

    public interface CustomViewListener {
        void onViewReady(AdCustomView view);

        void onAdsLoaded(List<Advert> data);
    }

    public interface RefreshListener {
        /**
         * Whether the view loads the zone's next ad once the current one has been shown long enough.
         */
        boolean shouldRefresh();
    }
}
