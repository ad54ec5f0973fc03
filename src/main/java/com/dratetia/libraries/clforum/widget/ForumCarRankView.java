/*
 * Subclasses ForumNormalRankView without adding anything. Both constructors only pass their
 * arguments on, and the attribute one lets the view be inflated from layout.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.ForumNormalRankView;

/**
 * A car vote of a topic (single choice, a list of options); shown like any vote.
 */
public class ForumCarRankView extends ForumNormalRankView {

    public ForumCarRankView(Context context) {
        super(context);
    }

    public ForumCarRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
