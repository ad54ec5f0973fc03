/*
 * Draws a two-thumb range bar over start..end, plus one extra place, end + 1, that only the upper
 * thumb can take. valueAt turns a touch into a stepped value and xOf turns a value back into
 * pixels. Both divide by the span end + 1 - start, so the extra place gets its own slice of the
 * track. Only getSelectedMaxValue turns that place into max. setShowRange resets both thumbs, so
 * call it before setting any selection.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dratetia.support.utils.display.DensityUtils;

/**
 * A price bar with two thumbs. It shows start..end in steps, plus one open place past the end
 * that stands for no upper limit: a selected maximum there reads as the range's max. The "for
 * show" listener hears every move, the "for data" listener the value a drag ends on.
 */
public class PriceSelectRangeBar extends View {

    /** Hears the raw thumb values (past the end means no upper limit). */
    public interface PriceChangeListener {
        void onPriceChanged(PriceSelectRangeBar rangeBar, int upperValue, int lowerValue);
    }

    private int start = 0;
    private int end = 100;
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private int lower;
    /**
     * Starts on the open place, so a new bar selects everything from start upward.
     */
    private int upper = end + 1;
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so the thumbs can't swap mid-drag.
     */
    private boolean draggingUpper;
    private PriceChangeListener dataListener;
    private PriceChangeListener showListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius, and also the inset of the track's ends, so the thumbs at start and at end + 1
     * stay inside the view.
     */
    private final float radius = DensityUtils.dp2px(10f);

    public PriceSelectRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shown range, e.g. 0 to 100 (万).
     */
    public void setShowRange(int end, int start) {
        // Takes end first, then start. Any earlier selection is lost to the reset.
        this.end = end;
        this.start = start;
        resetSelectedValues();
    }

    /**
     * What the ends stand for when open, e.g. 0 and 9999.
     */
    public void setRange(int max, int min) {
        // Takes max first, then min. Nothing is redrawn, since only the getters read these.
        this.max = max;
        this.min = min;
    }

    public void setStep(int step) {
        // A step below 1 becomes 1, which keeps valueAt from dividing by zero.
        this.step = Math.max(1, step);
    }

    public void resetSelectedValues() {
        lower = start;
        upper = end + 1;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped to start..end, so the lower thumb never takes the open place. The value is not
        // rounded to step.
        lower = Math.max(start, Math.min(value, end));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        // Clamped to start..end + 1, so passing end + 1 selects the open place. Neither setter
        // compares against the other thumb.
        upper = Math.max(start, Math.min(value, end + 1));
        invalidate();
    }

    public int getSelectedMinValue() {
        return lower;
    }

    /**
     * The selected maximum; the range's max when the thumb is past the shown end.
     */
    public int getSelectedMaxValue() {
        // For example, with end 100 and max 9999, upper 101 returns 9999 and upper 60 returns 60.
        return upper > end ? max : upper;
    }

    public int getMaxToShow() {
        return end;
    }

    public int getMin() {
        return min;
    }

    public void setOnPriceChangedListenerForData(PriceChangeListener listener) {
        dataListener = listener;
    }

    public void setOnPriceChangedListenerForShow(PriceChangeListener listener) {
        showListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always three radii, whatever the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (radius * 3));
    }

    private float xOf(int value) {
        // For example, with start 0, end 99 and a track 400 px wide, the span is 100, so value 50
        // sits 200 px past the left inset. end must be at least start.
        return radius + (getWidth() - 2 * radius) * (value - start) / (end + 1 - start);
    }

    private int valueAt(float x) {
        // The Math.max keeps the division finite before layout, when the view is no wider than two
        // radii.
        float fraction = (x - radius) / Math.max(1f, getWidth() - 2 * radius);
        // For example, with start 0, end 100, step 1 and a 404 px track, x at radius + 202 gives
        // fraction 0.5; 0.5 * 101 = 50.5, which rounds to 51.
        int value = start + Math.round(fraction * (end + 1 - start) / step) * step;
        // Anything past end snaps to the open place and anything below start snaps to start. For
        // example, with step 1, x at width - radius gives 101, which is past 100.
        return value > end ? end + 1 : Math.max(start, value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(DensityUtils.dp2px(3f));
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF3A8EE8);
        canvas.drawLine(xOf(lower), y, xOf(upper), y, paint);
        canvas.drawCircle(xOf(lower), y, radius, paint);
        canvas.drawCircle(xOf(upper), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins. A tie goes to the upper thumb, so two thumbs on one spot
                // can still be pulled apart to the right.
                draggingUpper = Math.abs(event.getX() - xOf(upper)) <= Math.abs(event.getX() - xOf(lower));
                // fall through: the thumb moves to where the finger is
            case MotionEvent.ACTION_MOVE:
                if (draggingUpper) {
                    upper = Math.max(value, lower);
                } else {
                    // Kept at or below both upper and end, so the lower thumb never enters the
                    // open place.
                    lower = Math.min(value, Math.min(upper, end));
                }
                invalidate();
                if (showListener != null) {
                    // Raw values, upper first: the open place arrives as end + 1, not as max.
                    showListener.onPriceChanged(this, upper, lower);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dataListener != null) {
                    // ACTION_CANCEL takes the default branch, so only a lifted finger reaches the
                    // data listener.
                    dataListener.onPriceChanged(this, upper, lower);
                }
                return true;
            default:
                return true;
        }
    }
}
