/*
 * Draws the adapter's texts in rows sized from the text size, brackets the middle row with two
 * lines and turns vertical drags into setCurrentItem calls. scrollOffset holds the drag distance
 * not yet turned into whole rows, and onDraw shifts every row by it so the rows follow the finger.
 * On release the wheel moves one more row when over half a row is pending, then resets the offset.
 */
package com.dratetia.libraries.clui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical wheel: five rows, the current item in the middle band; dragging moves the items and
 * the wheel settles on the row nearest the middle.
 */
public class WheelView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 scaled pixels; e.g. at a scaledDensity of 2 the text is 36 px and a row is 79.2 px.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus padding, e.g. 396 px for 79.2 px rows; resolveSize lets an exact or
        // smaller parent limit win.
        int height = Math.round(itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        // ascent is negative, so this is the offset from the baseline to the glyph middle, and
        // subtracting it centers each text on its row.
        float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2;
        // Runs from -3 to 3, one row past the five visible on each side, so a row sliding in
        // during a drag is already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = getCurrentItem() + i;
            if (isCyclic()) {
                // Cyclic wheels wrap the index as setCurrentItem does; other wheels skip rows past
                // either end.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = getViewAdapter().getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(text.toString(), centerX, y - textMiddle, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over a drag that started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down brings the items above into the middle
                int steps = (int) (scrollOffset / itemHeight);
                // Example with 79.2 px rows: an offset of 100 gives one step, moves to the
                // previous item and leaves 20.8 px.
                if (steps != 0) {
                    moveBy(-steps);
                    scrollOffset -= steps * itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half a row decides: an offset of 50 against 79.2 px rows moves one more item,
                // while 30 snaps back.
                if (Math.abs(scrollOffset) > itemHeight / 2) {
                    moveBy(scrollOffset > 0 ? -1 : 1);
                }
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(int items) {
        setCurrentItem(getCurrentItem() + items);
    }
}
