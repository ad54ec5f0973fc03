/*
 * Builds one horizontal row per promotion inside a vertical list. Each row holds a 60dp square
 * picture loaded by ImageLoader, then the name, with the price on a second line when there is one.
 * setData rebuilds every row on each call. Tapping a row asks the Courier for an AppCourierClient
 * and opens the promotion's URL with it.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.model.PromoItem;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

/**
 * The promotions recommended under a topic: picture, name and price; a tap opens the offer.
 */
public class RecommendationListView extends LinearLayout {

    public RecommendationListView(Context context) {
        this(context, null);
    }

    public RecommendationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack top to bottom. Each row stays a default horizontal LinearLayout, so the
        // picture and the text sit side by side.
        setOrientation(VERTICAL);
    }

    public void setData(List<PromoItem> items, String topicId) {
        // Old rows are removed first, so a repeat call replaces the list instead of adding to it.
        // A null list leaves the view empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        // One pixel size is computed once and used as both the width and the height of every
        // picture.
        int size = DensityUtils.dp2px(60);
        for (final PromoItem item : items) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, DensityUtils.dp2px(5), 0, DensityUtils.dp2px(5));
            ImageView picture = new ImageView(getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(picture, new LayoutParams(size, size));
            ImageLoader.displayImage(getContext(), new ImageRequest.ImageRequestBuilder().url(item.getPicture()).into(picture).build());
            TextView text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setPadding(DensityUtils.dp2px(10), 0, 0, 0);
            // A null cprice shows the name alone. Otherwise, for example, name "Tea" with a cprice
            // of 12 gives "Tea\n¥12", putting the price on its own line.
            text.setText(item.getName() + (item.getCprice() == null ? "" : "\n¥" + item.getCprice()));
            row.addView(text);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The client is looked up again on each tap. A null client makes the tap do
                    // nothing.
                    AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
                    if (client != null) {
                        client.openUrl(v.getContext(), item.getUrl(), "");
                    }
                }
            });
            addView(row);
        }
    }
}
