/*
 * Shows two grey 12 sp labels in a row, a relative time first and then a forum name, since addTag
 * creates them in that order.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * The tag row of a reply in "my replies": when it was written and in which forum.
 */
public class MutilTextViewContainer extends LinearLayout {

    private final TextView timeView;
    private final TextView forumView;

    public MutilTextViewContainer(Context context) {
        this(context, null);
    }

    public MutilTextViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        timeView = addTag(context);
        forumView = addTag(context);
    }

    private TextView addTag(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF999999);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 10 dp of right padding spaces each label from the next.
        view.setPadding(0, 0, DensityUtils.dp2px(10), 0);
        addView(view);
        return view;
    }

    /** ctime: seconds, as the server sends it. */
    public void setTimeAndForum(String ctime, String forumName) {
        // Made visible on every call, so a row hidden elsewhere shows again once it is filled.
        setVisibility(VISIBLE);
        // The text is parsed by NumberUtils.parseLongSafe and then formatted by
        // TimeFormatUtils.formatRelativeTime.
        timeView.setText(TimeFormatUtils.formatRelativeTime(NumberUtils.parseLongSafe(ctime)));
        // A null forum name goes through nullToEmpty before display.
        forumView.setText(NumberUtils.nullToEmpty(forumName));
    }
}
