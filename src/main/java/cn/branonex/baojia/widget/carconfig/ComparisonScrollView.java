/*
 * Holds a single horizontal LinearLayout, the one child a HorizontalScrollView may have. It fills
 * that layout with 110 dip columns and keeps an optional tail view last. setFillViewport lets the
 * layout grow to the view's width, so weighted columns split any room left over. User scrolling
 * can be switched off, and every scroll change is passed to the listener.
 */
package cn.branonex.baojia.widget.carconfig;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

/**
 * One row of the comparison table: a column per car side by side, scrolled sideways, with an
 * optional view after the last column (the "add" button of the head). Stretched columns share
 * the width when they don't fill it.
 */
public class ComparisonScrollView extends HorizontalScrollView {

    private final LinearLayout columns;
    private OnScrollChangedListener listener;
    private boolean canScroll = true;

    public ComparisonScrollView(Context context) {
        this(context, null);
    }

    public ComparisonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        columns = new LinearLayout(context);
        addView(columns, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /** While false, the user can't scroll the row (a programmatic scroll still moves it). */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** The columns (view ids are the cars' ids), then the tail view if any. */
    public void setColumns(List<Pair<String, View>> views, View tail, boolean stretched) {
        // Starts from an empty row. Each column is appended with no tail, then the tail goes last.
        columns.removeAllViews();
        for (Pair<String, View> view : views) {
            addColumn(view.second, null, stretched, view.first);
        }
        addTail(tail, stretched);
    }

    /** Adds a column before the tail (the car id is the view's id). */
    public void addColumn(View view, View tail, boolean stretched, String carId) {
        // A view can have only one parent, so it is first taken off any LinearLayout it sits in.
        detach(view);
        // Inserts just before the last child when the tail is already in this row, which relies on
        // the tail being last. For example, three columns plus a tail give a count of 4, so the
        // new column goes in at index 3.
        columns.addView(view, columns.getChildCount() - (tail != null && tail.getParent() == columns ? 1 : 0), params(stretched));
        // The tail is added only if it isn't here yet, so repeated calls keep a single tail at the
        // end.
        addTail(tail, stretched);
    }

    /** Removes the column whose view id is this car id. */
    public void removeColumn(int id) {
        // Looks the column up by view id; an id that isn't found changes nothing.
        View view = columns.findViewById(id);
        if (view != null) {
            columns.removeView(view);
        }
    }

    private void addTail(View tail, boolean stretched) {
        if (tail != null && tail.getParent() != columns) {
            detach(tail);
            columns.addView(tail, params(stretched));
        }
    }

    private static void detach(View view) {
        // Views must have no parent or a LinearLayout parent, since addView throws for a view that
        // still has one.
        if (view.getParent() instanceof LinearLayout) {
            ((LinearLayout) view.getParent()).removeView(view);
        }
    }

    private static LinearLayout.LayoutParams params(boolean stretched) {
        // Each column is 110 dip wide. With weight 1, when the row is wider than its columns,
        // LinearLayout shares the extra width out equally.
        return new LinearLayout.LayoutParams(DensityUtils.dipToPx(110), LayoutParams.MATCH_PARENT, stretched ? 1 : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canScroll false both overrides return false, so the scroll view neither intercepts
        // nor handles touches and the row stays where it is.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Runs for programmatic scrolls as well as for drags.
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ComparisonScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
