/*
 * Extends LoadMoreView with a remembered end state: showNoMore sets the footer to its end text
 * with loading off and then raises the flag, and any other setFooterState call clears it.
 */
package com.dratetia.libraries.clui.list.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;

/**
 * LoadMoreView with a "no more" end state that it remembers.
 */
public class Loading2MoreView extends LoadMoreView {

    private boolean noMore;

    public Loading2MoreView(Context context, int color, RecyclerView listView) {
        super(context, color, listView);
    }

    @Override
    public void setFooterState(String txt, boolean enabled, boolean autoLoad) {
        noMore = false;
        super.setFooterState(txt, enabled, autoLoad);
    }

    /**
     * 没有更多: shows the end text; neither scrolling nor tapping loads more.
     */
    public void showNoMore() {
        setFooterState("没有更多了", false, false);
        // Set after the super call, because setFooterState clears the flag first.
        noMore = true;
    }

    public boolean isNoMore() {
        return noMore;
    }
}
