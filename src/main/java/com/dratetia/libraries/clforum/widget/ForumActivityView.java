/*
 * Shows an activity's state and place as two stacked text lines. bind fills both from an
 * Activity2, and the address setters let a caller replace or recolour the place line on its own.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.model.forum.activity.Activity2;
import com.dratetia.libraries.clforum.util.NumberUtils;

/**
 * An activity topic's activity block: its state and its place.
 */
public class ForumActivityView extends LinearLayout {

    private final TextView statusView;
    private final TextView addressView;

    public ForumActivityView(Context context) {
        this(context, null);
    }

    public ForumActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        statusView = new TextView(context);
        addressView = new TextView(context);
        addView(statusView);
        addView(addressView);
    }

    /** Status 3: ended, 4: expired. */
    public void bind(Fragment host, Activity2 activity) {
        // Any status other than 3 or 4 shows the in-progress text.
        statusView.setText(activity.getStatus() == 3 ? "活动已结束" : activity.getStatus() == 4 ? "活动已过期" : "活动进行中");
        // An empty location is replaced by a placeholder text, and the "活动地点：" label is prefixed
        // in either case.
        setActionAddressViewContent(NumberUtils.defaultIfEmpty(activity.getLocation(), "地址还在纠结中"));
    }

    public void setActionAddressViewContent(String address) {
        addressView.setText("活动地点：" + address);
    }

    /**
     * Changes only the colour. bind never calls it, so a caller that shows the placeholder must
     * also mark the line empty.
     */
    public void setAddressEmpty(boolean empty) {
        addressView.setTextColor(empty ? 0xFF999999 : 0xFF333333);
    }
}
