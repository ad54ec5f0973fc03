/*
 * Pull-to-refresh layout that installs its own spinning-arrow header and lets several UI handlers
 * share the base layout's single handler slot. The constructors build the header and register one
 * fan-out handler with the base layout. Later addPtrUIHandler() calls only add to a local list,
 * which that handler walks for every refresh callback. dispatchTouchEvent() tracks the last touch
 * point so that a mainly horizontal move over a HorizontalScrollView or ViewPager skips the pull
 * handling.
 */
package cn.branonex.chelunheadline.utils.ptr;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class DratetiaPtrRefresh extends PtrFrameLayout {
    /**
     * Position of the previous DOWN or MOVE event in this view's coordinates, so each MOVE is
     * compared with the event just before it and not with the first touch.
     */
    private float downX, downY;
    /**
     * Handlers registered through addPtrUIHandler(); the header is the first entry and the fan-out
     * handler calls them in insertion order.
     */
    private List<PtrUIHandler> listeners = new ArrayList<>();

    public DratetiaPtrRefresh(Context context) {
        super(context);
        initHeader(context);
    }

    public DratetiaPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public DratetiaPtrRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        RefreshHeaderView header = new RefreshHeaderView(context);
        setHeaderView(header);
        // The header registers through the overridden addPtrUIHandler(), so it sits first in the listeners list
        // and sees events before later listeners.
        addPtrUIHandler(header);

        // super.addPtrUIHandler registers the single fan-out handler with the base layout; calling addPtrUIHandler() here
        // would only add it to our own list.
        super.addPtrUIHandler(new PtrUIHandler() {
            // Each callback below forwards its arguments unchanged to every registered listener,
            // in list order.
            @Override
            public void onUIReset(PtrFrameLayout ptrFrameLayout) {
                if (!listeners.isEmpty()) {
                    for (PtrUIHandler listener : listeners) {
                        listener.onUIReset(ptrFrameLayout);
                    }
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
                if (!listeners.isEmpty()) {
                    for (PtrUIHandler listener : listeners) {
                        listener.onUIRefreshPrepare(ptrFrameLayout);
                    }
                }
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (!listeners.isEmpty()) {
                    for (PtrUIHandler listener : listeners) {
                        listener.onUIRefreshBegin(ptrFrameLayout);
                    }
                }
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
                if (!listeners.isEmpty()) {
                    for (PtrUIHandler listener : listeners) {
                        listener.onUIRefreshComplete(ptrFrameLayout);
                    }
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (!listeners.isEmpty()) {
                    for (PtrUIHandler listener : listeners) {
                        listener.onUIPositionChange(ptrFrameLayout, isUnderTouch, status, ptrIndicator);
                    }
                }
            }
        });
    }

    @Override
    public void addPtrUIHandler(PtrUIHandler listener) {
        listeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking the action keeps pointer-index bits out of the comparison, so multi-touch events
        // still match ACTION_MOVE and ACTION_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                float diffX = ev.getX();
                // Delta since the previous event, e.g. last x 100 and this x 130 gives moveX 30; a
                // move with |moveX| 30 and |moveY| 10 counts as horizontal.
                float moveX = (diffX - downX);
                float diffY = ev.getY();
                float moveY = (diffY - downY);
                // Horizontal drags over a horizontally scrollable child skip the pull-to-refresh handling.
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    // Raw coordinates are used because isTouchInScrollable() tests them against
                    // global visible rects, which are in screen coordinates.
                    if (isTouchInScrollable(this, ev.getRawX(), ev.getRawY())) {
                        // On this early return downX and downY are not updated, so the next move
                        // is measured from the last event that reached the normal path.
                        return dispatchTouchEventSupper(ev);
                    }
                }
                // Saving the current point makes the next MOVE's delta incremental.
                downX = diffX;
                downY = diffY;
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
        }
        // DOWN events, vertical moves and horizontal moves outside a scrollable child all go
        // through the base layout's pull handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Depth-first search for a HorizontalScrollView or ViewPager under the point (x, y);
     * (x, y) are screen coordinates, matching the global visible rects of the children.
     */
    private boolean isTouchInScrollable(ViewGroup viewGroup, float x, float y) {
        int cCount = viewGroup.getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = viewGroup.getChildAt(i);
            // A fresh Rect for each child keeps one child's bounds from affecting the check on the
            // next.
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            // A child's subtree is searched only when the point lies inside that child's visible
            // bounds; children that are fully hidden or outside the point are skipped.
            if (rect.contains((int) x, (int) y)) {
                if (child instanceof HorizontalScrollView) {
                    return true;
                }
                if (child instanceof ViewPager) {
                    return true;
                }
                // Nested groups are searched depth-first, so a ViewPager deep inside the content
                // is still found; the first match ends the search.
                if (child instanceof ViewGroup) {
                    if (isTouchInScrollable((ViewGroup) child, x, y)) {
                        return true;
                    }
                }
            }
        }
        // Also reached for a group with no children.
        return false;
    }
}
