/*
 * Wraps an activity payload in a response. ActivityResponse holds one ActivityData, and that holds
 * a single Activity2. Each level stays null until its setter is called, so callers must null-check
 * both.
 */
package com.dratetia.libraries.clforum.model.activity;

import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.forum.activity.Activity2;

/**
 * 活动
 */
public class ActivityResponse extends ActionResponse {

    private ActivityData data;

    public ActivityData getData() {
        return data;
    }

    public void setData(ActivityData data) {
        this.data = data;
    }

    public static class ActivityData {
        private Activity2 activity;

        public Activity2 getActivity() {
            return activity;
        }

        public void setActivity(Activity2 activity) {
            this.activity = activity;
        }
    }
}
