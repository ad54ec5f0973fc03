/*
 * The single method receives the horizontal scroll offset of the row that moved.
 */
package cn.branonex.baojia.widget.carconfig;

/**
 * Told the horizontal offset of a row of the comparison table that the user scrolled, so that the
 * other rows and the head follow it.
 */
public interface ScrollSyncCallback {

    void onScroll(int scrollX);
}
