/*
 * Shows one page at a time from its pager adapter. When told there are several ads, it turns to
 * the next page every PAGE_MILLIS. On every ad-list change it restarts from the adapter with no
 * current page, then starts or stops the show tracking inherited from AdView; onMultipleAds and
 * onSingleAd switch the page turner on and off. The adapter, current holder and current ad are
 * shared state: showPage writes it and the turner reads it.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dratetia.support.clad.adapter.AdPagerAdapter;
import com.dratetia.support.clad.model.AdHolder;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.model.CustomViewAdvert;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

/**
 * Banner of the pages of its AdPagerAdapter (by default one page per id): an ad page shows the ad's
 * image, a custom page the adapter's view; with more than one ad the pages turn every few seconds.
 */
public class AdBannerView extends AdView {

    static final long PAGE_MILLIS = 5000L;

    /**
     * Built lazily from the view's ids unless set from outside. Always read through getDataAdapter
     * so the lazy creation happens.
     */
    AdPagerAdapter dataAdapter;
    /**
     * The turner resumes from currentHolder. currentAd may be a CustomViewAdvert, which
     * getCurrentAd hides.
     */
    AdHolder currentHolder;
    Advert currentAd;

    final Runnable pageTurner = new Runnable() {
        @Override
        public void run() {
            // Steps on from the page now shown, then reports the new page's ad; getCurrentAd gives
            // null on a custom page.
            showPage(getDataAdapter().nextHolder(currentHolder));
            reportImpression(getCurrentAd());
            // The turner reposts itself, so pages keep turning every 5 seconds until
            // removeCallbacks stops it.
            postDelayed(this, PAGE_MILLIS);
        }
    };

    public AdBannerView(Context context) {
        super(context);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPagerAdapter getDataAdapter() {
        // Stays null while ids are null, so callers must check. Once built it is kept, even if ids
        // change later.
        if (dataAdapter == null && ids != null) {
            dataAdapter = new AdPagerAdapter(ids);
        }
        return dataAdapter;
    }

    public void setDataAdapter(AdPagerAdapter dataAdapter) {
        // Replaces the default adapter. Set it before ads arrive, since onAdListChanged reads it.
        this.dataAdapter = dataAdapter;
    }

    @Override
    public Advert getCurrentAd() {
        // Custom pages carry no real ad, so they report null; the raw page stays in currentAd.
        return currentAd instanceof CustomViewAdvert ? null : currentAd;
    }

    @Override
    public void onAdListChanged(List<Advert> source) {
        // The source list is not read. The page comes from the adapter, which is asked with a null
        // holder, that is, from no current page.
        if (getDataAdapter() != null) {
            showPage(getDataAdapter().nextHolder(null));
        }
        // Any page with an ad, custom pages included, starts the show tracking; having no page
        // stops it.
        if (currentAd != null) {
            startShowing();
        } else {
            stopShowing();
        }
    }

    @Override
    protected void onAdDataUpdated() {
        // Refreshed ad data reruns the list handling with no list, since the banner reads its
        // pages from the adapter.
        onAdListChanged(null);
    }

    @Override
    public void onMultipleAds() {
        // Removing the callback first stops repeated calls from queueing a second turner, which
        // would turn pages twice as often.
        removeCallbacks(pageTurner);
        postDelayed(pageTurner, PAGE_MILLIS);
    }

    @Override
    public void onSingleAd() {
        removeCallbacks(pageTurner);
    }

    void showPage(Pair<AdHolder, Advert> page) {
        // page must not be null, because both of its parts are read without a check.
        currentHolder = page.first;
        currentAd = page.second;
        // The previous page's views are removed, so only one page is shown at a time.
        removeAllViews();
        if (currentAd instanceof CustomViewAdvert) {
            View view = getDataAdapter().createView(((CustomViewAdvert) currentAd).adapterPosition);
            if (view != null) {
                addView(view);
            }
        } else if (currentAd != null && !TextUtils.isEmpty(currentAd.getImgURL())) {
            // The page's ad is captured so that a click reports that ad even after the turner has
            // moved currentAd on.
            final Advert advert = currentAd;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageRequest request = new ImageRequest.ImageRequestBuilder().url(advert.getImgURL())
                    .cacheStrategy(ImageCacheStrategy.SOURCE).into(imageView).build();
            ImageLoader.display(getContext(), request);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheAd(advert);
                    reportAdClick(advert);
                }
            });
        }
        // Hides the banner when nothing was added: a custom page whose createView gave null, an ad
        // without an image URL, or no ad at all.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
