/*
 * Fills the RecommendationListView with the topic's items and can append an ad view after them.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.model.PromoItem;
import com.dratetia.support.clad.view.AdInfoView;

import java.util.List;

/**
 * The topic's own recommendations, with the topic's ad below them.
 */
public class ForumRecommendView extends RecommendationListView {

    public ForumRecommendView(Context context) {
        super(context);
    }

    public ForumRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecommend(List<PromoItem> items) {
        // Passes null as setData's second argument; what that leaves empty is up to
        // RecommendationListView.
        setData(items, null);
    }

    public void setAdInfoView(AdInfoView adView, boolean show) {
        // With show false nothing happens, so an ad added earlier stays in place.
        if (adView == null || !show) {
            return;
        }
        // A view can have only one parent, so the ad is detached first; re-adding one that is
        // already here moves it to the end.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView);
    }
}
