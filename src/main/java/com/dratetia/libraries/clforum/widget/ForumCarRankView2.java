/*
 * Adds nothing to ForumNormalRankView. Its two constructors forward their arguments, the second
 * one being the one used when inflated from XML.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.ForumNormalRankView;

/**
 * A car vote of a topic (single choice, two options); shown like any vote.
 */
public class ForumCarRankView2 extends ForumNormalRankView {

    public ForumCarRankView2(Context context) {
        super(context);
    }

    public ForumCarRankView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
