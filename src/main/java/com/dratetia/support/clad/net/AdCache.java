/*
 * Per-zone ad store shared by the request code, with a primary map and a backup map guarded by the
 * adCache lock. The first ad for a zone stays in the primary slot and later ads replace the
 * backup. Reads prefer the backup and fall back to the primary, skipping any ad whose request
 * count has reached the cl_msg_error_times limit.
 */
package com.dratetia.support.clad.net;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;

import java.util.HashMap;
import java.util.Map;

class AdCache {
    final static Map<String, Advert> adCache = new HashMap<>();
    final static Map<String, Advert> backupCache = new HashMap<>();

    protected static void putAd(String zoneId, Advert ad) {
        synchronized (adCache) {
            Advert old = adCache.get(zoneId);
            if (old == null) {
                adCache.put(zoneId, ad);
            } else {
                // 如果已经有广告,先放备份
                backupCache.put(zoneId, ad);
            }
        }
    }

    /**
     * Example with the default limit 5: a backup at 5 requests and a primary at 2 returns the
     * primary; both at 5 or more returns null.
     */
    protected static Advert getAd(String zoneId) {
        Advert result = null;
        synchronized (adCache) {
            result = backupCache.get(zoneId);
            if (result == null || result.getReqTimes() >= AdManager.getInstance().getConfigLong("cl_msg_error_times")) {
                result = adCache.get(zoneId);
                if (result == null) {
                } else if (result.getReqTimes() >= AdManager.getInstance().getConfigLong("cl_msg_error_times")) {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Bumps whichever ad getAd would return, so a backup is served until it reaches the limit and
     * then the primary takes over.
     */
    protected static void markRequest(String zoneId) {
        Advert ad = getAd(zoneId);
        if (ad != null) {
            ad.setReqTimes(ad.getReqTimes() + 1);
        }
    }

    protected static void clearAll() {
        adCache.clear();
        backupCache.clear();
    }

    protected static void removeAd(String zoneId) {
        adCache.remove(zoneId);
        backupCache.remove(zoneId);
    }
}
