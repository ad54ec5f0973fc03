/*
 * Fetches ads for a comma-separated zone list, stores the usable ones in AdCache, counts the
 * attempt against every requested zone and can post an AdLoadEvent on the EventBus. Text-link ads
 * are cached directly; other ads are cached only if their image is already in the image loader's
 * disk cache. A failed request still runs the counting and the event post, with success left
 * false.
 */
package com.dratetia.support.clad.net;

import android.text.TextUtils;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.event.AdLoadEvent;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.model.MsgResponse;
import com.dratetia.support.common.http.HttpRequest;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.net.request.http.RequestParams;

import java.io.File;

public class SendMsgTask implements Runnable {
    String zoneId;
    String[] textLinkType = new String[]{"textlink"};
    String userAgent;
    boolean notifyOnFinish;

    public SendMsgTask(String zoneId, boolean notifyOnFinish) {
        this.zoneId = zoneId;
        this.notifyOnFinish = notifyOnFinish;
        // Captured on the thread that builds the task, before the task runs.
        userAgent = CommonParams.getUserAgent();
    }

    @Override
    public void run() {
        HttpRequest httpRequest;
        AdLoadEvent eventBusData = new AdLoadEvent();
        eventBusData.requestIds = zoneId;
        RequestParams params = new RequestParams();
        params.put("zoneIds", zoneId);
        MsgRequest.addCommonParams(params);
        String url = ApiConfig.getBaseUrl() + "supplier/msgs";
        // Signed after zoneIds and the common params are set, so the signature covers them.
        url = ApiConfig.signRequest(params, url);
        url = MsgRequest.appendParams(url, params);
        try {
            httpRequest = HttpRequest.create(url);
            httpRequest.applyConnectionSettings();
            httpRequest.applyHostSettings();
            httpRequest.header("connection", "close");
            httpRequest.readTimeout(20000);
            httpRequest.connectTimeout(20000);
            // 模拟UA
            if (!TextUtils.isEmpty(userAgent)) {
                httpRequest.userAgent(userAgent);
            }
            String result = httpRequest.body();
            MsgResponse msg = MsgRequest.gson.fromJson(result, MsgResponse.class);
            // A null response or an empty data map stores nothing and leaves success false.
            if (msg == null || msg.getData() == null || msg.getData().size() <= 0) {
            } else {
                // This loop variable hides the zoneId field: inside the loop it is the key from
                // the response, while the field still holds the requested list used after the
                // loop.
                for (String zoneId : msg.getData().keySet()) {
                    Advert tmpAd = msg.getData().get(zoneId);
                    // Only ads with status 0 are considered.
                    if (tmpAd != null && tmpAd.getStatus() == 0) {
                        Advert ad = msg.getData().get(zoneId);
                        if ("textlink".equals(ad.getType())) {
                            AdCache.putAd(zoneId, ad);
                            // Set when any one zone stores an ad, so success does not mean every
                            // requested zone loaded.
                            eventBusData.success = true;
                        } else {
                            boolean cached = checkImageCached(ad);
                            if (cached) {
                                AdCache.putAd(zoneId, ad);
                                eventBusData.success = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Runs whether or not the request worked. For each zone it bumps the request count of the
        // ad getAd would serve, so an ad stops being served after cl_msg_error_times loads.
        // Example with limit 5: an ad stored by one load reaches 5 after four more loads and is
        // hidden from then on.
        if (!TextUtils.isEmpty(zoneId)) {
            String[] ids = zoneId.split(",");
            for (String _zoneId : ids) {
                AdCache.markRequest(_zoneId);
            }
        }
        if (notifyOnFinish) {
            org.greenrobot.eventbus.EventBus.getDefault().post(eventBusData);
        }
    }

    /**
     * True only if the cache file for getImgURL under the SOURCE strategy exists; any exception
     * gives false.
     */
    private boolean checkImageCached(Advert ad) {
        String url = ad.getImgURL();
        try {
            ImageRequest.Builder loaderBuilder = new ImageRequest.Builder();
            ImageRequest request = loaderBuilder.url(url).cacheStrategy(ImageCacheStrategy.SOURCE).build();
            File file = ImageLoader.getCacheFile(AdManager.getInstance().getContext(), request);
            if (file == null || !file.exists()) {
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
