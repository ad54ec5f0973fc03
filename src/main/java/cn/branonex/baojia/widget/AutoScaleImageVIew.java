/*
 * Measures itself to the full offered width and a height that keeps the drawable's aspect ratio.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image as wide as its space and as high as its picture's proportions make it.
 */
public class AutoScaleImageVIew extends ImageView {

    public AutoScaleImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no drawable, or one with no intrinsic width such as a plain colour, normal
        // measuring applies and the division is avoided.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 with a 640 by 360 picture gives 1080 * 360 / 640 = 607; the
        // height spec is ignored.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
