/*
 * Picks the label shown on an advert: the advert's own source mark when it is non-empty, otherwise
 * "广告" (ad) only for image type 0, and null in every other case, including a null advert.
 */
package com.dratetia.libraries.clforum.widget.ad;

import android.text.TextUtils;

import com.dratetia.support.clad.model.Advert;

public class AdSourceHelper {
    public static final String[] adSourceIds = {"3006", "3007", "3008"};

    public static String getAdSourceMark(Advert advert) {
        String tag = null;
        if (advert != null) {
            if (!TextUtils.isEmpty(advert.getAd_source_mark())) {
                tag = advert.getAd_source_mark();
            } else if (advert.getImgType() == 0) {
                tag = "广告";
            }
        }
        return tag;
    }
}
