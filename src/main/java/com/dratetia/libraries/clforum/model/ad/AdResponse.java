/*
 * Wraps ad data in a response. AdResponse holds one AdData, which holds one InfoModel. Both start
 * null and are filled only through their setters.
 */
package com.dratetia.libraries.clforum.model.ad;

import com.dratetia.libraries.clforum.model.ActionResponse;

public class AdResponse extends ActionResponse {

    private AdData data;

    public AdData getData() {
        return data;
    }

    public void setData(AdData data) {
        this.data = data;
    }

    public static class AdData {
        private InfoModel info;

        public InfoModel getInfo() {
            return info;
        }

        public void setInfo(InfoModel info) {
            this.info = info;
        }
    }
}
