/*
 * Draws a TextView's text over a filled background whose right edge slants inward, with the
 * bottom-right corner 5 dp left of the top-right. The fill is the color set by setBGColor, or
 * yellow when that color is 0.
 */
package com.dratetia.libraries.clwelfare.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratetia.support.common.utils.DipUtils;

public class ShareOrderTagTextView extends TextView {

    Path path = new Path();
    Paint paint = new Paint();
    RectF rect = new RectF();

    private int viewWidth;
    private int viewHeight;
    private int bgColor;

    public ShareOrderTagTextView(Context context) {
        super(context);
    }

    public ShareOrderTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareOrderTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareOrderTagTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the measured size, which onDraw uses for the corners of the background path.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 填满背景
        paint.reset();
        path.reset();
        // 0 counts as unset, so a fully transparent color (0) also draws yellow.
        if (bgColor == 0) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(bgColor);
        }
        paint.setAntiAlias(true);
        rect.set(0, 0, 0, 0);
        path.moveTo(0, 0);
        path.lineTo(viewWidth, 0);
        // E.g. a 200 px wide view at 3x density puts the bottom-right corner at 185 px.
        path.lineTo(viewWidth - DipUtils.dipToPx(5), viewHeight);
        path.lineTo(0, viewHeight);
        path.close();
        canvas.drawPath(path, paint);
        // The background is painted before super.onDraw, so the text is drawn on top of it.
        super.onDraw(canvas);
    }

    /**
     * Only stores the color without calling invalidate, so the new color appears on the next
     * redraw.
     */
    public void setBGColor(int color) {
        this.bgColor = color;
    }
}
