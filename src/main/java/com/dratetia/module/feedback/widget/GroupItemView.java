/*
 * One row of the photo-album list, built in code. It has a 60dp square cover on the left and the
 * album name with its picture count to the right, with 10dp padding, centered vertically. setGroup
 * fills the row and can be called again on the same view when a list recycles it.
 */
package com.dratetia.module.feedback.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratetia.module.feedback.R;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * 相簿列表的一行：第一张图片、相簿名与图片数
 */
public class GroupItemView extends LinearLayout {

    private ImageView coverView;
    private TextView nameView;

    public GroupItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dip2px(10.0F);
        setPadding(padding, padding, padding, padding);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(DensityUtils.dip2px(60.0F), DensityUtils.dip2px(60.0F)));

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xFF333333);
        nameView.setPadding(padding, 0, 0, 0);
        addView(nameView);
    }

    public void setGroup(String firstPath, int count, String name) {
        // With name "Camera" and count 12 the text is "Camera（12）", with full-width brackets.
        nameView.setText(name + "（" + count + "）");
        // Glide loads the cover from the local path and shows the placeholder drawable until the
        // image arrives.
        Glide.with(getContext()).load("file:///" + firstPath).placeholder(R.drawable.clfb_photo_bg_icon).into(coverView);
    }
}
