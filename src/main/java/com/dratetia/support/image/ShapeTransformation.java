/*
 * Draws the source bitmap through a clamped BitmapShader onto a new ARGB_8888 bitmap, either as a
 * circle or as a rounded rectangle. ImageLoader adds it after CenterCrop when a request asks for a
 * circle or a positive radius. getId goes into Glide's cache key, so each distinct shape setting
 * is cached separately.
 */
package com.dratetia.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops a loaded bitmap to a circle or rounds its corners (all, or only the top two).
 */
class ShapeTransformation extends BitmapTransformation {

    private final boolean circle;
    private final int radius;
    private final ImageRequest.Position position;

    ShapeTransformation(Context context, boolean circle, int radius, ImageRequest.Position position) {
        super(context);
        this.circle = circle;
        this.radius = radius;
        this.position = position;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (circle) {
            // A circle needs a square, so the shorter side is used: a 300x200 source gives a
            // 200x200 result.
            width = height = Math.min(width, height);
        }
        // A pooled bitmap of that size is reused when the pool has one; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (circle) {
            Matrix matrix = new Matrix();
            // This centres the source over the square. For 300x200 the shift is (200-300)/2 = -50
            // on x and 0 on y, so 50 pixels drop off each side.
            matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);
        } else {
            paint.setShader(shader);
            // The source keeps its full size here, and the radius is measured in the same pixels
            // as the bitmap.
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            // For TOP, a plain rectangle is painted over everything below the radius, which covers
            // the rounded bottom corners. min keeps its top edge inside a bitmap shorter than the
            // radius.
            if (position == ImageRequest.Position.TOP) {
                // square the bottom corners again
                canvas.drawRect(0, Math.min(radius, height), width, height, paint);
            }
        }
        return result;
    }

    @Override
    public String getId() {
        // The id includes every field that changes the output, so instances with equal settings
        // share cache entries and differing ones never do.
        return "ShapeTransformation(circle=" + circle + ",radius=" + radius + ",position=" + position + ")";
    }
}
