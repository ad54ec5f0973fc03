/*
 * Leaves the article untyped: data maps each field name to Gson's raw value, so a number arrives
 * as Double.
 */
package com.dratetia.libraries.clforum.model.ad;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.Map;

/**
 * The article of a topic (information/get_bytid): its fields by name, "info_tid" among them.
 */
public class TidResponse extends ActionResponse {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
