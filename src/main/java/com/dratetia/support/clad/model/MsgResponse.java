/*
 * The parsed answer of the ad host: each requested zone id maps to its ad. getData gives null when
 * no data object was parsed.
 */
package com.dratetia.support.clad.model;

import java.util.Map;

/**
 * Answer of the ad host's supplier/msgs: the ad of each requested zone, keyed by zone id.
 */
public class MsgResponse {
    private Map<String, Advert> data;

    public Map<String, Advert> getData() {
        return data;
    }
}
