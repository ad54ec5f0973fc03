/*
 * Keeps the activity untyped, as a map from field name to raw value; any numeric value comes back
 * as Double.
 */
package com.dratetia.libraries.clforum.model.forum;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.Map;

/**
 * The activity of an activity topic (activity2/get_bytid): its fields by name, "act2_id" among
 * them.
 */
public class ActivityDetailResponse extends ActionResponse {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
