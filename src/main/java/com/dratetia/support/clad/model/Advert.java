/*
 * One ad as parsed from the ad host's answer, plus client-side state that the views update while
 * the ad is on screen. The answer's fields have getters only. The transient ones (report state,
 * request count, accumulated show time and the one-shot request flag) are left out of serialized
 * forms and start at zero or false on every parsed instance. Views add show time as the ad stays
 * visible and poll isNeedReqAd to learn when to fetch the zone's next ad.
 */
package com.dratetia.support.clad.model;

import com.dratetia.support.clad.AdManager;

import java.util.List;

/**
 * One ad of a zone, as the ad host sends it under {@code data.<zoneId>}; a supplier ad carries
 * its deep link, tracking urls and extra title/logo in {@code supplierAdvert}.
 * Show time, request count and report state are kept on the client only.
 */
public class Advert {
    private int zoneid;
    private int status;
    private String type;
    private String name;
    private String text;
    private String imgURL;
    private int imgType;
    private int imgWidth;
    private int imgHeight;
    private String openURL;
    private String openURLtype;
    private String showURL;
    private String jscript2;
    private String ad_source_mark;
    private Advert supplierAdvert;
    private String deepLink;
    private List<String> clickUrls;
    private List<String> showUrls;
    private String reportShowPercent;
    private String extraTitle;
    private String extraLogo;

    /**
     * Public and, unlike the state fields below it, not transient.
     */
    public String userAgent;

    // 0: 未上报, 1: 已上报展示, 2: 已上报点击
    private transient int na_status;
    private transient int reqTimes;
    private transient long showTime;
    private transient boolean reqAdSent;

    public int getZoneid() {
        return zoneid;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getImgType() {
        return imgType;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getOpenURL() {
        return openURL;
    }

    public String getOpenURLtype() {
        return openURLtype;
    }

    public String getShowURL() {
        return showURL;
    }

    public String getJscript2() {
        return jscript2;
    }

    public String getAd_source_mark() {
        return ad_source_mark;
    }

    public Advert getSupplierAdvert() {
        return supplierAdvert;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }

    public String getReportShowPercent() {
        return reportShowPercent;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public String getExtraLogo() {
        return extraLogo;
    }

    /**
     * There is no range check. Values other than 0, 1 and 2 still feed isHadShow and isHasClick;
     * for example, 3 counts as shown but not clicked.
     */
    public void setNa_status(int na_status) {
        this.na_status = na_status;
    }

    public boolean isHadShow() {
        // A click (2) also counts as shown, because the test is >= 1.
        return na_status >= 1;
    }

    public boolean isHasClick() {
        return na_status == 2;
    }

    public int getReqTimes() {
        return reqTimes;
    }

    public void setReqTimes(int reqTimes) {
        this.reqTimes = reqTimes;
    }

    public void addShowTime(long millis) {
        // Show time only grows. For example, three calls with 1000 add up to 3000 ms.
        showTime += millis;
    }

    /**
     * The ad has been on screen for the configured show time ("cl_msg_show_time").
     */
    public boolean isTimeEnough() {
        // The config is read on every call, so a changed cl_msg_show_time applies at once. With
        // 3000 configured, 2500 ms of show time gives false and 3000 gives true.
        return showTime >= AdManager.getInstance().getConfigLong("cl_msg_show_time");
    }

    /**
     * True once, when the show time is used up: the view then asks the host for the zone's next ad.
     */
    public boolean isNeedReqAd() {
        // Nothing here clears reqAdSent, so each Advert instance triggers at most one request; a
        // new instance from the next answer starts over.
        if (isTimeEnough() && !reqAdSent) {
            reqAdSent = true;
            return true;
        }
        return false;
    }
}
