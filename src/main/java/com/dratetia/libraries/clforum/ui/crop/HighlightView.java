/*
 * Draws a crop box centered in the view, with a white outline and a translucent grey shade over
 * everything outside it. The box is recomputed on every draw from the view size and the aspect set
 * through setAspect. getScaledRect maps the most recently computed box into another coordinate
 * space by a ratio. Colors and options are read from the theme's crop image style when the view is
 * created.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dratetia.libraries.clforum.R;

/**
 * View responsible for drawing the crop box.
 */
@SuppressWarnings("unused")
public class HighlightView extends View {

    Rect displayRect;
    RectF cropRect;

    private float aspectRatio;
    private boolean focused;
    private final int minSize = 500;

    public HighlightView(Context context) {
        super(context);

        initialize(context);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    /**
     * Reads the style first so that handlePaint can use highlightColor; sizes are converted from
     * dp at the current density.
     */
    @SuppressWarnings("UnusedParameters")
    public void initialize(Context context) {
        loadStyle(getContext());

        shadePaint.setARGB(125, 50, 50, 50);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokeWidth = dpToPx(2);

        overlayPaint.setARGB(125, 50, 50, 50);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);

        handlePaint.setColor(highlightColor);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        handleSize = dpToPx(12);

        dragMode = DragMode.None;
    }

    private float handleSize;
    private float strokeWidth;
    private boolean showThirds;
    private int highlightColor;

    private final Paint shadePaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Paint handlePaint = new Paint();

    private DragMode dragMode = DragMode.None;

    private HandleVisibility handleVisibility = HandleVisibility.Changing;

    private Paint overlayPaint = new Paint();

    private int aspectX = 1, aspectY = 1;

    /**
     * Resolves the theme attribute to a style resource and reads options from it. The handle
     * option is an index into HandleVisibility in declaration order, with 0 meaning Changing. The
     * attribute array is recycled even if a read throws.
     */
    private void loadStyle(Context context) {
        TypedValue tValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.clforum_cropImageStyle, tValue, true);
        int styleId = tValue.resourceId;
        TypedArray attributes = context.obtainStyledAttributes(styleId, R.styleable.CropImageView);

        try {
            showThirds = attributes.getBoolean(R.styleable.CropImageView_showThirds, false);
            highlightColor = attributes.getColor(R.styleable.CropImageView_highlightColor, 0xff33b5e5);
            handleVisibility = HandleVisibility.values()[attributes.getInt(R.styleable.CropImageView_showHandles, 0)];
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Only the ratio is stored; the box is rebuilt on the next draw, which invalidate triggers.
     */
    public void setAspect(int aX, int aY, boolean anchorCenter) {
        aspectX = aX;
        aspectY = aY;

        invalidate();
    }

    /**
     * At density 3, 2 dp becomes 6 px.
     */
    private float dpToPx(float dpValue) {
        return getResources().getDisplayMetrics().density * dpValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // The box is computed before anything is drawn because displayRect and cropRect are only
        // set here.
        computeCropRect();

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);
        canvas.drawRect(displayRect, strokePaint); // edge

        drawShade(canvas);

        canvas.restore();
    }

    private void computeCropRect() {
        int width = getWidth();
        int height = getHeight();
        Rect viewRect = new Rect(0, 0, width, height);
        // The box's longer side is four fifths of the smaller view dimension, but at least 500 px.
        // A 1080 x 1920 view gives 864, while a view whose smaller side is under 625 px gets 500,
        // which can be wider than the view.
        int shorter = Math.max(Math.min(width, height) * 4 / 5, 500);

        int cropHeight, cropWidth;

        // A zero aspect part gives a square; otherwise the larger aspect part gets the full
        // length. With aspect 4:3 and a length of 864, the box is 864 x 648, placed at left 108
        // and top 636 in a 1080 x 1920 view.
        if (aspectX == 0 || aspectY == 0) {
            cropWidth = shorter;
            cropHeight = shorter;
        } else if (aspectX > aspectY) {
            cropHeight = shorter * aspectY / aspectX;
            cropWidth = shorter;
        } else {
            cropHeight = shorter;
            cropWidth = shorter * aspectX / aspectY;
        }

        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;

        cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);
        aspectRatio = cropRect.width() / cropRect.height();
        displayRect = toRect();
    }

    /**
     * Four bands that don't overlap: full-width bands above and below the box, and strips to its
     * left and right between its top and bottom.
     */
    private void drawShade(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), displayRect.top, shadePaint);
        canvas.drawRect(0, displayRect.bottom, canvas.getWidth(), canvas.getHeight(), shadePaint);
        canvas.drawRect(0, displayRect.top, displayRect.left, displayRect.bottom, shadePaint);
        canvas.drawRect(displayRect.right, displayRect.top, canvas.getWidth(), displayRect.bottom, shadePaint);
    }

    /**
     * Scales the box from the last draw, truncating each edge, so cropRect is null until the view
     * has drawn once. With a ratio of 0.5, a left edge of 108 becomes 54.
     */
    public Rect getScaledRect(float ratio) {
        return new Rect(
                (int) (cropRect.left * ratio),
                (int) (cropRect.top * ratio),
                (int) (cropRect.right * ratio),
                (int) (cropRect.bottom * ratio)
        );
    }

    /**
     * Rounds each edge of the float box to the nearest pixel.
     */
    private Rect toRect() {
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Reports the flag set by setFocus, not the view's input focus.
     */
    @Override
    public boolean hasFocus() {
        return focused;
    }

    public void setFocus(boolean hasFocus) {
        focused = hasFocus;
    }

    enum HandleVisibility {
        Changing,
        Always,
        Never
    }

    enum DragMode {
        None,
        Move,
        Grow
    }
}
