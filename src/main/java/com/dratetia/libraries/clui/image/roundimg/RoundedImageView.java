/*
 * Clips the image content to an oval or a rounded rectangle that fills the view, and with
 * mutateBackground on also clips the whole view, background included; an optional border is then
 * stroked along that shape. Each setter only stores its value and invalidates. shapePath rebuilds
 * the clip from the current width and height on every draw, reusing one Path and one RectF. The
 * view counts as shaped when oval is set or cornerRadius is positive; otherwise drawing falls
 * through to ImageView unchanged.
 */
package com.dratetia.libraries.clui.image.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside an oval or a rounded rectangle, with an optional border along the
 * edge. With mutateBackground the background is clipped to the same shape.
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private boolean oval;
    private float borderWidth;
    private int borderColor = 0xFF000000;
    private boolean mutateBackground;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void mutateBackground(boolean mutate) {
        this.mutateBackground = mutate;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // draw covers the background as well as the content; with mutateBackground off only onDraw
        // clips, so the background stays rectangular.
        if (mutateBackground && isShaped()) {
            // Restoring to the saved count ends the clip with this call, so drawing outside it is
            // not affected.
            int save = canvas.save();
            canvas.clipPath(shapePath());
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isShaped()) {
            super.onDraw(canvas);
        } else {
            int save = canvas.save();
            canvas.clipPath(shapePath());
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        // The border is drawn after the restore, so the clip does not cut it.
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // the whole border inside the view; a 4 px border is drawn on a rectangle from 2 to
            // width minus 2.
            float half = borderWidth / 2;
            bounds.set(half, half, getWidth() - half, getHeight() - half);
            if (oval) {
                canvas.drawOval(bounds, borderPaint);
            } else {
                // With oval off and cornerRadius 0 this draws a plain rectangular border.
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    private boolean isShaped() {
        return oval || cornerRadius > 0;
    }

    /**
     * Returns the shared clipPath, which stays valid only until the next call; it also overwrites
     * bounds, which onDraw sets again before drawing the border.
     */
    private Path shapePath() {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        return clipPath;
    }
}
