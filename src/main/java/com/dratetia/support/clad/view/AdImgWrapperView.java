/*
 * Keeps the ad it wraps and lays a small label over the wrapped image. The label text comes from
 * AdInfoView.getAdSourceText, and setAdData can be called again to switch to another ad or corner.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratetia.support.clad.model.Advert;

/**
 * Wraps an ad's image and marks it with the ad's source text ("广告" or the supplier's mark) in one
 * corner: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
 */
public class AdImgWrapperView extends FrameLayout {

    private TextView markView;
    private Advert advert;

    public AdImgWrapperView(Context context) {
        super(context);
    }

    public AdImgWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Advert getAdvert() {
        return advert;
    }

    public void setAdData(Advert advert, int corner) {
        // The ad is stored even when it has no mark, so getAdvert always gives the last ad set.
        this.advert = advert;
        String mark = AdInfoView.getAdSourceText(advert);
        if (TextUtils.isEmpty(mark)) {
            if (markView != null) {
                // An existing label is hidden rather than removed, so it can be reused for the
                // next ad.
                markView.setVisibility(GONE);
            }
            return;
        }
        // The label is built once, when first needed, and reused: 10sp white text on
        // half-transparent black.
        if (markView == null) {
            markView = new TextView(getContext());
            markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            markView.setTextColor(Color.WHITE);
            markView.setBackgroundColor(0x80000000);
            // 3dp converted to pixels; for example, 6 px at density 2.
            int pad = (int) (3 * getResources().getDisplayMetrics().density);
            markView.setPadding(pad, 0, pad, 0);
            addView(markView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        LayoutParams params = (LayoutParams) markView.getLayoutParams();
        // Even corners go left and odd corners right; 0 and 1 go to the top and all others to the
        // bottom. For corner 3, 3 % 2 = 1 gives RIGHT and 3 >= 2 gives BOTTOM.
        params.gravity = (corner % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT) | (corner < 2 ? Gravity.TOP : Gravity.BOTTOM);
        markView.setLayoutParams(params);
        markView.setText(mark);
        markView.setVisibility(VISIBLE);
        // Raises the label above children added after it, such as the image.
        markView.bringToFront();
    }
}
