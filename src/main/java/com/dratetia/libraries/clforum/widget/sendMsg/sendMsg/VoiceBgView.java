/*
 * Draws an optional filled circle behind the image of an ImageView and lets its radius pulse with
 * the recording volume. The base radius is half the measured width minus 30 dp. pulse animates
 * tempRadius toward the base radius plus a volume-based distance, and onDraw paints the circle at
 * tempRadius.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * 录制背景
 */
public class VoiceBgView extends ImageView {

    ObjectAnimator radiusAnimator;
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private int tempRadius;

    private boolean showCircle;
    private Paint paint;
    private int maxPulse = 30;
    private Drawable deleteIcon;

    public VoiceBgView(Context context) {
        super(context);
        initPaint(context);
    }

    public VoiceBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(0xffbdedef);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        deleteIcon = getResources().getDrawable(R.drawable.clforum_record_voice_delete_icon);
        // The pixel value from the dp conversion replaces the initial 30. The cap is therefore 30
        // dp on every screen density.
        maxPulse = DensityUtils.dpToPx(30);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // This is recomputed on each measure, so a width change also changes the base radius.
        radius = (viewWidth / 2) - DensityUtils.dpToPx(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is painted before super.onDraw, so the image is drawn on top of it.
        if (showCircle) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, tempRadius, paint);
        }
        super.onDraw(canvas);
    }

    public void startCircle() {
        showCircle = true;
        // This resets the animated radius to the base, so each recording's circle starts at the
        // base size.
        tempRadius = radius;
        invalidate();
    }

    public void stopCircle() {
        this.showCircle = false;
        invalidate();
    }

    public void pulse(int volume) {
        // A volume that arrives while a pulse is still running is dropped. The distance is volume
        // × 4 dp, capped at 30 dp. At a density of 2, volume 3 gives 24 px, and volume 10 gives 80
        // px, which is capped to 60 px. With one target value, the animator starts from the
        // current tempRadius.
        if (radiusAnimator == null || !radiusAnimator.isRunning()) {
            int pulseDistance = volume * DensityUtils.dpToPx(4);
            pulseDistance = pulseDistance > maxPulse ? maxPulse : pulseDistance;
            radiusAnimator = ObjectAnimator.ofObject(this, "tempRadius", new IntEvaluator(), (radius + pulseDistance));
            radiusAnimator.setDuration(100)
                    .start();
        }
    }

    /**
     * ObjectAnimator finds these accessors by the property name "tempRadius". Renaming them stops
     * the pulse animation.
     */
    public int getTempRadius() {
        return tempRadius;
    }

    public void setTempRadius(int tempRadius) {
        this.tempRadius = tempRadius;
        Log.v("tempRadius", "" + tempRadius);
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
