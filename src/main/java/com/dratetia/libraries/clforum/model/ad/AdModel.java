/*
 * Holds an ad count given at construction, a public Advert slot that starts null, and a request
 * flag that starts false.
 */
package com.dratetia.libraries.clforum.model.ad;

import com.dratetia.support.clad.model.Advert;

public class AdModel {
    private boolean isReq;
    public int adCount;
    public Advert ad;

    public AdModel(int adCount) {
        this.adCount = adCount;
    }

    public boolean isReq() {
        return isReq;
    }

    public void setReq(boolean req) {
        isReq = req;
    }
}
