/*
 * Works out a bottom bar's height in pixels, and returns zero for a missing bar.
 */
package com.dratetia.libraries.clforum.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * The height that a screen's bottom bar covers, for the fixed bottom margin of the ad rows in
 * its list (an ad counts as shown only above the bar).
 */
public final class AdViewHelper {

    private AdViewHelper() {
    }

    public static int create(View bottomBar) {
        if (bottomBar == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        // A fixed height set in the layout wins. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they fall through to measuring the bar with no size limit, which gives its wrap-content
        // height.
        if (params != null && params.height > 0) {
            return params.height;
        }
        bottomBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return bottomBar.getMeasuredHeight();
    }
}
