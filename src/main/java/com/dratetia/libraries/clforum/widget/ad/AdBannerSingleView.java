/*
 * Subclasses AdBannerView without adding anything. Both constructors pass straight to the parent,
 * so all behaviour comes from AdBannerView.
 */
package com.dratetia.libraries.clforum.widget.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.support.clad.view.AdBannerView;

/**
 * The forum's banner of a single ad zone (3012, 3014, 3016): an AdBannerView over one id.
 */
public class AdBannerSingleView extends AdBannerView {

    public AdBannerSingleView(Context context) {
        super(context);
    }

    public AdBannerSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
