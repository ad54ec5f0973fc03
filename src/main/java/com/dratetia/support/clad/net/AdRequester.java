/*
 * Singleton entry point for loading, reading and reporting ads. Loads run as SendMsgTask on
 * TaskExecutor and fill AdCache, and reads go straight to AdCache. Show and click reports start
 * one ClickTrackTask per tracking URL on the shared OkHttpClient and then set na_status on the ad.
 */
package com.dratetia.support.clad.net;

import android.content.Context;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class AdRequester {
    private static AdRequester instance;

    /**
     * One client shared by all tracking tasks and by the link requests that DeepLinkHelper starts.
     */
    public OkHttpClient httpClient = new OkHttpClient();

    private AdRequester() {
    }

    public static synchronized AdRequester getInstance() {
        if (instance == null) {
            instance = new AdRequester();
        }
        return instance;
    }

    /**
     * Null until AdManager.init has run.
     */
    Context getAppContext() {
        return AdManager.getInstance().getContext();
    }

    /**
     * 加载广告数据
     *
     * @param zoneId 广告id,多个用逗号隔开
     */
    public void sendMsgAsync(String zoneId, boolean notifyResultBus) {
        // The whole comma-separated string goes to one task and one request.
        SendMsgTask task = new SendMsgTask(zoneId, notifyResultBus);
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 加载广告数据
     *
     * @param zoneId 广告id
     */
    public Advert getAdFromCache(String zoneId) {
        Advert ad = AdCache.getAd(zoneId);
        return ad;
    }

    /**
     * 加载广告数据
     *
     * @param zoneIds 广告id
     */
    public List<Advert> getAdsFromCache(String... zoneIds) {
        // Returns null, not an empty list, when no ids are given. Otherwise ids with nothing
        // cached are left out, so the list can be shorter than the input.
        List<Advert> msgList = null;
        if (zoneIds != null && zoneIds.length != 0) {
            msgList = new ArrayList<>();
            for (int i = 0; i < zoneIds.length; i++) {
                Advert ad = AdCache.getAd(zoneIds[i]);
                if (ad != null) {
                    msgList.add(ad);
                }
            }
        }
        return msgList;
    }

    /**
     * 统计广告点击次数
     */
    public void reportClick(Advert advert) {
        // Nothing is sent when the ad has no supplier advert, and na_status then stays unchanged.
        if (advert != null && !advert.isHasClick()) {
            String ua = advert.userAgent;
            String url = null;
            if (advert.getSupplierAdvert() != null) {
                List<String> clickUrls = advert.getSupplierAdvert().getClickUrls();
                for (int i = 0; clickUrls != null && i < clickUrls.size(); i++) {
                    url = clickUrls.get(i);
                    ClickTrackTask task = new ClickTrackTask(httpClient, ua, url, getAppContext());
                    TaskExecutor.getInstance().execute(task);
                }
                // 标记该条广告已执行过点击
                advert.setNa_status(2);
            }
        }
    }

    /**
     * 统计广告展示
     */
    public void reportShow(Advert advert) {
        if (advert != null && !advert.isHadShow()) {
            String ua = advert.userAgent;
            // Supplier ads report to each of their show URLs; other ads fall back to the single
            // getShowURL value.
            if (advert.getSupplierAdvert() != null) {
                List<String> showUrls = advert.getSupplierAdvert().getShowUrls();
                for (int i = 0; showUrls != null && i < showUrls.size(); i++) {
                    String url = showUrls.get(i);
                    ClickTrackTask task = new ClickTrackTask(httpClient, ua, url, getAppContext());
                    TaskExecutor.getInstance().execute(task);
                }
            } else {
                String req = advert.getShowURL();
                ClickTrackTask task = new ClickTrackTask(httpClient, ua, req, getAppContext());
                TaskExecutor.getInstance().execute(task);
            }
            // 标记该条广告调用了展示接口
            advert.setNa_status(1);
        }
    }

    public void clearCache() {

        AdCache.clearAll();
    }

    public void removeCache(String zoneId) {
        AdCache.removeAd(zoneId);
    }
}
