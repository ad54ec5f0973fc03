/*
 * Replaces the covered text with a pill-shaped mark drawn in its own text size and colours.
 * getSize reports the width as the mark's text width plus three paddings, each a third of the
 * mark's text size, and leaves the line's font metrics unchanged. draw paints a box two paddings
 * wider than the text, so the third padding stays as a gap after it. Both copy the line's paint
 * into a private paint before changing size or colour, so the line's paint is never altered.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it covers as a small mark: the mark's text in its own size and colour on a
 * rounded background, centred on the line, with a gap after it.
 */
public class MarkSpan extends ReplacementSpan {

    private final String mark;
    private final int textColor;
    private final int bgColor;
    private final float textSize;
    private final float rx;
    private final float ry;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MarkSpan(String mark, int textColor, int bgColor, float textSize, float rx, float ry) {
        this.mark = mark;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.textSize = textSize;
        this.rx = rx;
        this.ry = ry;
    }

    private float padding() {
        return textSize / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Line height comes from the surrounding paint, so the mark never makes the line
            // taller.
            paint.getFontMetricsInt(fm);
        }
        markPaint.set(paint);
        markPaint.setTextSize(textSize);
        // With a 30 px mark text size and a mark measuring 60 px, the padding is 10 and the span
        // takes 90 px: 80 for the box and 10 for the gap.
        return Math.round(markPaint.measureText(mark) + padding() * 3);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        markPaint.set(paint);
        markPaint.setTextSize(textSize);
        float pad = padding();
        float width = markPaint.measureText(mark) + pad * 2;
        // centre of the line's own text, then the mark's box around it
        float centerY = y + (paint.ascent() + paint.descent()) / 2;
        // The half height is half the mark's text height plus half a padding, so the box is one
        // padding taller than its text.
        float halfHeight = (markPaint.descent() - markPaint.ascent()) / 2 + pad / 2;
        rect.set(x, centerY - halfHeight, x + width, centerY + halfHeight);
        markPaint.setColor(bgColor);
        canvas.drawRoundRect(rect, rx, ry, markPaint);
        markPaint.setColor(textColor);
        // Subtracting half of ascent plus descent from centerY places the mark's ascent-to-descent
        // band evenly around the line's centre.
        float baseline = centerY - (markPaint.ascent() + markPaint.descent()) / 2;
        canvas.drawText(mark, x + pad, baseline, markPaint);
    }
}
