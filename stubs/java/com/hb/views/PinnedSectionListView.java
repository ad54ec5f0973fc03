package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the pinned-section list view under the package that the car-price module names:
 * it hands on to the served de.halfbit:pinned-section-listview, which has the same members.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    /** An adapter whose view types of section headers stay pinned at the top. */
    public interface PinnedSectionListAdapter extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
