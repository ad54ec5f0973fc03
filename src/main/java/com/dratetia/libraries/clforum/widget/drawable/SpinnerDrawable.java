/*
 * A looping progress ring: a faint full circle with a white rounded arc drawn over it, rotated by
 * a ValueAnimator. The Builder sets the stroke width and calls the private constructor, which sets
 * up both paints and the animator. start() and stop() flip the running flag and run or cancel the
 * animator; draw() paints only while that flag is set. Each animation frame stores a new angle
 * through setCurrentAngle, which redraws the drawable.
 */
package com.dratetia.libraries.clforum.widget.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dratetia.support.utils.display.DensityUtils;

public class SpinnerDrawable extends Drawable implements Animatable {

    private float strokeWidth;

    /**
     * The arc's length in degrees. fraction scales it in draw(), and startOffset moves its start
     * back from the animated angle.
     */
    private float sweepAngle = 140;
    private float startOffset = 0;
    private float currentAngle = 0;
    private float fraction = 1;
    private float speedFactor = 1;
    private Interpolator interpolator = linearInterpolator;

    private ValueAnimator animator;
    private final RectF bounds = new RectF();
    private boolean running;
    private Paint foregroundPaint;
    private Paint backgroundPaint;

    /**
     * The background stroke is one pixel thinner than the foreground, so the white arc fully
     * covers the ring under it.
     */
    private SpinnerDrawable(float strokeWidth) {

        this.strokeWidth = strokeWidth;

        this.foregroundPaint = new Paint();
        this.foregroundPaint.setAntiAlias(true);
        this.foregroundPaint.setStyle(Paint.Style.STROKE);
        this.foregroundPaint.setStrokeWidth(strokeWidth);
        this.foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        this.foregroundPaint.setColor(Color.WHITE);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAlpha(100);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeWidth(strokeWidth - 1);
        this.backgroundPaint.setColor(0x7a000000);

        setupAnimator();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRunning()) {
            // When fraction is below 1, the arc keeps its end and shrinks toward it. For example,
            // a start of 30° with a 140° sweep ends at 170°; at fraction 0.5 the sweep becomes 70°
            // and the start moves to 100°.
            float startAngle = currentAngle - startOffset;
            float sweepAngle = this.sweepAngle;
            startAngle %= 360;
            if (fraction < 1) {
                float endAngle = startAngle + sweepAngle;
                sweepAngle *= fraction;
                startAngle = endAngle - sweepAngle;
            }
            startAngle %= 360;
            canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
            canvas.drawArc(bounds, startAngle, sweepAngle, false, foregroundPaint);
        }
    }

    /**
     * Only the foreground arc takes the alpha and color filter; the background ring keeps its own
     * paint.
     */
    public void setAlpha(int alpha) {
        foregroundPaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        foregroundPaint.setColorFilter(cf);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Insets the arc rectangle by half the stroke plus half a pixel on each side, so the stroke
     * stays inside the bounds. With a 6 px stroke and bounds from 0 to 100, the arc runs from 3.5
     * to 96.5.
     */
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.left = bounds.left + strokeWidth / 2 + 0.5f;
        this.bounds.right = bounds.right - strokeWidth / 2 - 0.5f;
        this.bounds.top = bounds.top + strokeWidth / 2 + 0.5f;
        this.bounds.bottom = bounds.bottom - strokeWidth / 2 - 0.5f;
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setInterpolator(interpolator);
        // One full turn lasts 1200 ms divided by speedFactor, so 1200 ms at the default of 1.
        animator.setDuration((long) (1200f / speedFactor));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // The angle is derived from the animated fraction rather than the animated value,
                // so it always covers 0..360 per cycle, and RESTART below jumps back to 0 after
                // each turn.
                float currentAngle = animatedFraction * 360;
                setCurrentAngle(currentAngle);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void start() {
        // The running flag makes repeated start() or stop() calls no-ops, so the animator is not
        // restarted or cancelled twice.
        if (!isRunning()) {
            running = true;
            animator.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            cancelAnimator();
            invalidateSelf();
        }
    }

    private void cancelAnimator() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
        invalidateSelf();
    }

    public static class Builder{
        private float strokeWidth;

        public Builder(Context context) {
            resolveStrokeWidth(context);
        }

        private void resolveStrokeWidth(Context context){
            // The stroke width is fixed at 6 dp converted to pixels; the passed context is not
            // read.
            strokeWidth = DensityUtils.dpToPx(6.0f);
        }

        public SpinnerDrawable build(){
            SpinnerDrawable drawable = new SpinnerDrawable(strokeWidth);
            return drawable;
        }
    }

    private static final Interpolator linearInterpolator = new LinearInterpolator();
}
