/*
 * Holds process-wide ad settings and the host's callback object in a lazily created singleton that
 * the request, cache and signing code read through getInstance(). init must run before any
 * request, because it supplies the Context, zone id, mode and handler that parameter building and
 * user-agent lookups use, and it loads three config values. getConfigLong then serves those
 * values, putting in defaults when they are missing or non-positive. openAd sends a click to a
 * supplier deep link, a caller-supplied Intent or the host handler, in that order.
 */
package com.dratetia.support.clad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.utils.AdUtils;
import com.dratetia.support.clad.view.AdConstants;
import com.dratetia.support.config.ConfigManager;

public class AdManager {

    private static AdManager instance;
    /**
     * Loaded by init; zero or negative means unset and is replaced by a default on the first read
     * in getConfigLong.
     */
    long showTimeMs, emptyPullTimeMs, errorTimesLimit;
    AdActionHandler actionHandler;
    String zoneId;
    public int mode;
    Context context;
    public boolean enabled = true;
    public AdStateListener stateListener;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 for any key other than these three. A non-positive stored value is overwritten
     * with its default, so an unset show time reads as 15000 and stays 15000 until init runs
     * again.
     */
    public long getConfigLong(String key) {
        long time = 0;
        if ("cl_msg_show_time".equals(key)) {
            if (showTimeMs <= 0) {
                showTimeMs = 15000;
            }
            time = showTimeMs;
        } else if ("cl_msg_empty_pull_time".equals(key)) {
            if (emptyPullTimeMs <= 0) {
                emptyPullTimeMs = AdConstants.ONE_MINUTE_MILLIS;
            }
            time = emptyPullTimeMs;
        } else if ("cl_msg_error_times".equals(key)) {
            if (errorTimesLimit <= 0) {
                errorTimesLimit = 5;
            }
            time = errorTimesLimit;
        }
        return time;
    }

    /**
     * Overwrites all earlier state; calling it again reloads the three values from ConfigManager
     * and discards any defaults applied since.
     */
    public void init(AdActionHandler actionHandler, String zoneId, int mode, Context app) {
        this.actionHandler = actionHandler;
        this.zoneId = zoneId;
        this.mode = mode;
        this.context = app;
        showTimeMs = ConfigManager.getInstance().getLong("cl_msg_show_time");
        emptyPullTimeMs = ConfigManager.getInstance().getLong("cl_msg_empty_pull_time");
        errorTimesLimit = ConfigManager.getInstance().getLong("cl_msg_error_times");
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isTestMode() {
        // Mode 2 selects the test endpoint in ApiConfig.getBaseUrl; every other value uses the
        // normal one.
        return mode == 2;
    }

    public void onAdClick(View view, Advert ad) {
        openAd(view, ad, null);
    }

    /**
     * view must be non-null because its Context starts any activity. The deep link is parsed,
     * marked BROWSABLE and stripped of explicit component and selector, so it resolves only
     * through intent filters, and it is launched only if AdUtils finds a matching activity. Any
     * exception falls through. After that, defaultIntent wins over the handler, and if both are
     * null nothing happens.
     */
    public void openAd(View view, Advert ad, Intent defaultIntent) {
        if (ad.getSupplierAdvert() != null && !TextUtils.isEmpty(ad.getSupplierAdvert().getDeepLink())) {
            try {
                Intent intent = Intent.parseUri(ad.getSupplierAdvert().getDeepLink(), 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (AdUtils.isIntentAvailable(view.getContext(), intent)) {
                    view.getContext().startActivity(intent);
                    return;
                }
            } catch (Exception e) {
            }
        }
        if (defaultIntent != null) {
            view.getContext().startActivity(defaultIntent);
        } else if (actionHandler != null) {
            actionHandler.onAdClick(view, ad);
        }
    }

    public Context getContext() {
        return context;
    }

    public AdActionHandler getActionHandler() {
        return actionHandler;
    }

    public void setStateListener(AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Supplied by the host through init; ApiConfig and MsgRequest read the token, city code and
     * coordinates from it while building request parameters.
     */
    public interface AdActionHandler {
        String getAcToken();

        String getCityCode();

        String getLatitude();

        String getLongitude();

        void onAdClick(View v, Advert ad);
    }

    public interface AdStateListener {

    }
}
