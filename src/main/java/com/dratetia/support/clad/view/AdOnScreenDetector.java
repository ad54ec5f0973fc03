/*
 * Tracks whether an ad view lies inside the visible screen area and tells a listener when that
 * changes. It listens for scroll changes on the view's tree observer, and AdView also calls it
 * directly on attach, layout, visibility changes and start. Each check compares the view's window
 * position with the last one seen and only re-evaluates when the view has moved. The top test
 * subtracts a fixed top margin, and the bottom test may require a share of the view's height,
 * taken from the supplier advert, to sit above the bottom margin. onAdVisible and onAdHidden fire
 * only on transitions.
 */
package com.dratetia.support.clad.view;

import android.support.v4.view.ViewCompat;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.ScreenUtils;

public class AdOnScreenDetector implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Last visibility result; AdView reads it directly to decide on impressions and timers.
     */
    boolean isOnScreen;
    private OnScreenListener listener;
    private AdView adView;
    /**
     * -1 means no position has been recorded yet.
     */
    private int curWindowY = -1;
    private int curWindowX = -1;
    private int screenHeight;
    private int screenWidth;
    /**
     * Margins in pixels cut from the top and bottom of the screen; AdView may overwrite them
     * through setFixHeights.
     */
    int topFixHeight;
    int bottomFixHeight;
    private boolean enabled;

    public AdOnScreenDetector(AdView adView) {
        this.adView = adView;
        // The Pair holds width first and height second; the size is read once, here.
        Pair screenSize = ScreenUtils.getScreenSize(adView.getContext());
        screenHeight = (Integer) screenSize.second;
        screenWidth = (Integer) screenSize.first;
        topFixHeight = DensityUtils.dip2px(48.0F);
        this.adView.getViewTreeObserver().addOnScrollChangedListener(this);
        this.enabled = true;
    }

    @Override
    public void onScrollChanged() {
        checkOnScreen();
    }

    public void checkOnScreen() {
        boolean isAttached = ViewCompat.isAttachedToWindow(adView);
        // Detached or non-visible views are skipped; a GONE view that was on screen takes the else
        // branch and reports hidden.
        if (enabled && isAttached && adView.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            adView.getLocationInWindow(location);
            int top = location[1];
            int left = location[0];
            int height = adView.getHeight();
            int width = adView.getWidth();
            // An unchanged position means an unchanged result, so nothing is recomputed or
            // reported.
            if (top != curWindowY || left != curWindowX) {
                curWindowY = top;
                curWindowX = left;
                // Out at the top when the top edge is above the window, or when the bottom edge
                // stays within topFixHeight. For example, top 10, height 30 and topFixHeight 48
                // give 10 + 30 - 48 = -8, which is out.
                boolean outTop = curWindowY < 0 || curWindowY + height - topFixHeight < 0;
                int showOffset = 0;
                Advert adModel = adView.getCurrentAd();
                if (adModel != null) {
                    Advert supplierAdvert = adModel.getSupplierAdvert();
                    if (supplierAdvert != null) {
                        try {
                            // Required visible share. For example, height 300 and a report percent
                            // of "50" give 150. A missing or non-numeric percent makes parseInt
                            // throw, and the offset stays 0.
                            showOffset = (int) (height * Integer.parseInt(supplierAdvert.getReportShowPercent()) / 100f);
                        } catch (Throwable throwable) {
                        }
                    }
                }
                // For example, top 1800, offset 150, screenHeight 1920 and bottomFixHeight 0 give
                // 1950 > 1920, so the view is out at the bottom.
                boolean outBottom = top + showOffset > screenHeight - bottomFixHeight;
                // Horizontally out only when the view lies fully left of 0, or when it starts at
                // or beyond the screen width.
                boolean outLeft = left + width <= 0;
                boolean outRight = left >= screenWidth;
                DebugLog.log(getClass().getSimpleName() + "=======onScrollChanged===outOfTop====" + outTop + "====outOfBottom===" +
                        outBottom);
                DebugLog.log(getClass().getSimpleName() + "bottomFixHeight===" + bottomFixHeight + "topFixHeight ==" + topFixHeight);
                if (!outTop && !outBottom && !outLeft && !outRight) {
                    // The listener fires only on a change of state, not on every scroll.
                    if (!isOnScreen) {
                        isOnScreen = true;
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("isOnScreen: " + isOnScreen + " ==curWindowY==: " + curWindowY);
                        }
                        if (listener != null) {
                            listener.onAdVisible();
                        }
                    }
                } else {
                    if (isOnScreen) {
                        isOnScreen = false;
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("isOnScreen: " + isOnScreen + " ==curWindowY==: " + curWindowY);
                        }
                        if (listener != null) {
                            listener.onAdHidden();
                        }
                    }
                }

            }
        } else if (enabled && View.GONE == adView.getVisibility() && isOnScreen) {
            isOnScreen = false;
            if (DebugLog.isEnabled()) {
                DebugLog.log("isOnScreen: " + isOnScreen + " ==curWindowY==: " + curWindowY);
            }
            if (listener != null) {
                listener.onAdHidden();
            }
        }
    }

    public void setListener(OnScreenListener listener) {
        this.listener = listener;
    }

    public void reset() {
        // Forgets the last position so the next checkOnScreen re-evaluates even if the view has
        // not moved. It also clears isOnScreen without notifying the listener.
        curWindowY = -1;
        curWindowX = -1;
        isOnScreen = false;
    }


    public interface OnScreenListener {
        void onAdVisible();

        void onAdHidden();
    }

}
