/*
 * Draws the ImageView's picture and then, only while setShowGif(true) is in effect, paints a
 * translucent rounded badge with the text "GIF" over the bottom-right corner. setShowGif
 * invalidates only on a real change, and onDraw rebuilds the badge rectangle from the current view
 * size on every pass, so the badge follows resizes without extra state.
 */
package com.dratetia.libraries.clui.image.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view for pictures that may be GIFs: with setShowGif(true) it marks the still
 * thumbnail with a small "GIF" badge in its bottom-right corner.
 * <p>
 * A plain ImageView: the gif library's GifImageView would decode GIF resources with its native
 * decoder, and the thumbnails come in as still images anyway.
 * </p>
 */
public class CustomGifImageView extends ImageView {

    private static final String GIF_MARK = "GIF";

    private boolean showGif;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badge = new RectF();

    public CustomGifImageView(Context context) {
        this(context, null);
    }

    public CustomGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        badgePaint.setColor(0x99000000);
        textPaint.setColor(0xFFFFFFFF);
        // The text size is 10 dp in pixels; on a density of 2 that is 20 px, which onDraw turns
        // into a padding of about 6.7 px.
        textPaint.setTextSize(10 * density);
    }

    public void setShowGif(boolean showGif) {
        if (this.showGif != showGif) {
            this.showGif = showGif;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showGif) {
            // The padding is a third of the text size, and the badge is the text width plus two
            // paddings wide and the text size plus two paddings tall; with 20 px text and "GIF"
            // measuring 24 px, the badge is about 37 by 33 px, anchored to the right and bottom
            // edges.
            float pad = textPaint.getTextSize() / 3;
            float w = textPaint.measureText(GIF_MARK) + pad * 2;
            float h = textPaint.getTextSize() + pad * 2;
            badge.set(getWidth() - w, getHeight() - h, getWidth(), getHeight());
            canvas.drawRoundRect(badge, pad, pad, badgePaint);
            // The baseline sits one padding plus the paint's descent above the badge bottom, so
            // the text stays inside the box.
            canvas.drawText(GIF_MARK, badge.left + pad, badge.bottom - pad - textPaint.descent(), textPaint);
        }
    }
}
