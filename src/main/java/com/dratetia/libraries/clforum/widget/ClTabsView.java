/*
 * Builds a horizontal strip of text tabs inside a ColumnHorizontalScrollView and keeps one of them
 * highlighted. setTabs rebuilds all the tabs and selects a starting one; select recolours the tabs
 * and scrolls the chosen one toward the middle. A tap goes through select and then notifies the
 * listener. A pager linked by setupWithViewPager only moves the highlight, so page changes never
 * reach the listener.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.chelunheadline.widget.ColumnHorizontalScrollView;

import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

/**
 * A scrolling strip of channel tabs: a tap selects a tab and tells the listener; with a pager set
 * up, the tab follows the pager's page.
 */
public class ClTabsView extends FrameLayout {

    private static final int COLOR_SELECTED = 0xFFE8412C;
    private static final int COLOR_NORMAL = 0xFF333333;

    private final ColumnHorizontalScrollView scrollView;
    private final LinearLayout tabsLayout;
    private OnItemSelectListener listener;
    /**
     * Index of the highlighted tab, or -1 when none is; select skips a repeat of this value.
     */
    private int selected = -1;

    public ClTabsView(Context context) {
        this(context, null);
    }

    public ClTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ColumnHorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
    }

    public ColumnHorizontalScrollView getHorizontalScrollView() {
        return scrollView;
    }

    /**
     * May be set before or after setTabs, since a tab's click reads it only when tapped.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /** Follows the pager: the tab of the page shown is selected. */
    public void setupWithViewPager(ViewPager viewPager) {
        // Only adds a listener, so the tabs must match the pager's pages one for one; select
        // ignores a page position that has no tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setTabs(List<String> names, int selectedIndex) {
        tabsLayout.removeAllViews();
        // 12 dp of side padding per tab, converted to pixels once for all the tabs.
        int padding = DensityUtils.dp2px(12);
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told on every tap, even of the tab already selected, because
                    // only select returns early for a repeat.
                    select(position);
                    if (listener != null) {
                        listener.onItemSelected(position, tab.getText().toString());
                    }
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Reset so that select reapplies colours and scroll to the new tabs even when
        // selectedIndex equals the old selection.
        selected = -1;
        select(selectedIndex);
    }

    private void select(int position) {
        // Out-of-range positions, including -1 and any index into an empty list, leave the strip
        // unchanged.
        if (position == selected || position < 0 || position >= tabsLayout.getChildCount()) {
            return;
        }
        selected = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        View tab = tabsLayout.getChildAt(position);
        // Scrolls so the tab's centre sits at this view's centre, clamped at 0. A 200 px tab at
        // left 900 in a 1080 px view gives 900 - (1080 - 200) / 2 = 460.
        scrollView.smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, String name);
    }
}
