/*
 * Single-item ad view: it inflates a row with title, body, source label and image, starts hidden,
 * and fills itself from the first cached ad when the parent's load events report a new list or
 * updated data. The parent drives display through startShowing and stopShowing, which schedule a
 * timer task. This class supplies a task that adds 200 ms of show time per tick and, once after
 * each onStart, asks for new ads when the current one says it needs them. Clicks go through the
 * parent's click report and tracking calls.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.clad.R;
import com.dratetia.support.clad.util.AdTextUtils;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;

import java.util.List;

public class AdInfoView extends AdView {

    public TextView titleView;
    public TextView contentView;
    public TextView sourceView;
    public ImageView imageView;
    AdImgWrapperView imgWrapper;
    Advert ad;
    /**
     * Set by onStart and cleared by onRefreshing, so isActive lets the timer task request at most
     * once per start.
     */
    boolean started;

    public AdInfoView(Context context) {
        super(context);
        init();
    }

    public AdInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        // Inflated without a parent and then added as the only child below.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.clmsg_info__item, null);
        imageView = (ImageView) contentView.findViewById(R.id.clmsg_iv);
        titleView = (TextView) contentView.findViewById(R.id.cl_msg_title);
        this.contentView = (TextView) contentView.findViewById(R.id.cl_msg_cotent);
        sourceView = (TextView) contentView.findViewById(R.id.cl_msg_source);
        imgWrapper = (AdImgWrapperView) contentView.findViewById(R.id.cl_msg_wrapper);
        addView(contentView);

        // Goes through the AdView override, so the on-screen detector is reset as well; the view
        // stays hidden until ads arrive.
        setVisibility(GONE);
    }

    public void setImageSize(int width, int height) {
        // Ignored unless both sizes are positive, so the layout's own image size stays in place.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onAdListChanged(List<Advert> source) {
        // The count comes from the cache for ids, not from source. With ads, the first one is
        // bound and the display timer is started; otherwise the view hides and its timer is
        // cancelled.
        if (getAdCount() > 0) {
            setVisibility(VISIBLE);
            ad = source.get(0);
            bindAd(ad);
            startShowing();

        } else {
            setVisibility(GONE);
            stopShowing();

        }

    }

    @Override
    public Advert getCurrentAd() {
        // The first cached ad for the configured ids, or null when the cache has none.
        List<Advert> adModels = AdRequester.getInstance().getAdsFromCache(ids);
        if (null != adModels && adModels.size() > 0) {
            return adModels.get(0);
        } else {
            return null;
        }
    }

    @Override
    protected void onAdDataUpdated() {
        // Runs for load mode 1 replies. It rebinds the first cached ad and asks for an impression,
        // which AdView sends only when the view is started, visible and on screen.
        List<Advert> result = AdRequester.getInstance().getAdsFromCache(ids);
        if (result != null && result.size() > 0) {
            setVisibility(View.VISIBLE);
            bindAd(result.get(0));
            reportImpression(result.get(0));

        } else {
            setVisibility(View.GONE);
        }
    }

    void bindAd(final Advert advert) {
        // Title falls back from the name to the ad text, then to empty. Body text is set only when
        // a name exists and the title takes fewer than two lines.
        String name = advert.getName();
        if (TextUtils.isEmpty(name)) {
            String adText = advert.getText();
            if (!TextUtils.isEmpty(adText)) {
                titleView.setText(adText);
            } else {
                titleView.setText("");
            }
        } else {
            titleView.setText(name);
            // 单行显示
            if (titleView.getLineCount() < 2) {
                contentView.setText(AdTextUtils.formatContent(advert.getText()));
            } else {
                contentView.setText("");
            }
        }

        imgWrapper.setAdData(advert, 2);
        String sourceText = getAdSourceText(advert);
        // An empty source text takes the fixed label below; this covers ads with no source mark
        // whose image type is not 0.
        if (TextUtils.isEmpty(sourceText)) {
            sourceView.setText("推广");
        } else {
            sourceView.setText(sourceText);
        }

        if (!TextUtils.isEmpty(advert.getImgURL())) {
            imageView.setVisibility(VISIBLE);
            ImageRequest request = (new ImageRequest.ImageRequestBuilder()).url(advert.getImgURL()).cacheStrategy(ImageCacheStrategy.SOURCE).into(imageView).build();
            ImageLoader.display(getContext(), request);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the row when the ad has no
            // image URL.
            imageView.setVisibility(INVISIBLE);
        }

        // Replaces any earlier listener, so a click always reports the ad bound last.
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cacheAd(advert);
                        reportAdClick(advert);
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onRefreshing() {
        // Called by the timer task once it sees the view active, so only the first tick after
        // onStart can trigger a request.
        started = false;
    }

    @Override
    public boolean isActive() {
        return started;
    }

    /**
     * Uses the ad's source mark when present. Otherwise it returns the fixed ad label for image
     * type 0, and null for other types or a null ad.
     */
    public static String getAdSourceText(Advert adModel) {
        String sourceText = null;
        if (adModel != null) {
            if (!TextUtils.isEmpty(adModel.getAd_source_mark())) {
                sourceText = adModel.getAd_source_mark();
            } else {
                if (adModel.getImgType() == 0) {
                    sourceText = "广告";
                }
            }
        }

        return sourceText;
    }

    @Override
    public AdTimerTask createTimerTask() {
        return new AdInfoTimerTask();
    }

    /**
     * Same as the parent's default task, except that it loads with mode 0 instead of mode 1.
     */
    class AdInfoTimerTask extends AdTimerTask {
        @Override
        public void run() {
            Advert adModel = getCurrentAd();
            if (null != adModel) {
                int zoneid = adModel.getZoneid();
                if (!adModel.isTimeEnough()) {
                    // 200 ms matches the period startShowing schedules, so show time grows in step
                    // with the ticks.
                    adModel.addShowTime(200L);
                }
                if (isActive()) {
                    onRefreshing();
                    if (adModel.isNeedReqAd()) {
                        // Asks for the ad's zone plus every configured id that has no cached ad,
                        // as built by buildRequestIds.
                        pendingRequestId = buildRequestIds(String.valueOf(zoneid));
                        loadAds(pendingRequestId, true, 0);
                    }
                }
            }
        }
    }
}
