/*
 * Base image view for cropping. It keeps the shown bitmap and its rotation in imageState, records
 * its laid-out size, and can defer one action until the next layout. Setting a bitmap always goes
 * through setImageBitmapRotated, which notifies a RecycleListener about the bitmap it replaced.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

public abstract class CropImageViewBase extends BaseImageView {

    /**
     * Told about a bitmap that was replaced by a different one, after the new one is already
     * displayed, so the old one can be released.
     */
    public interface RecycleListener {
        void onBitmapReplaced(Bitmap oldBitmap);
    }

    private Runnable pendingLayoutAction;
    protected final RotateBitmap imageState = new RotateBitmap(null, 0);
    /**
     * Laid-out size in pixels; stays -1 until the first onLayout.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    private RecycleListener recycleListener;
    protected Handler handler = new Handler();

    public CropImageViewBase(Context context) {
        super(context);
        configureScaleType();
    }

    public CropImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureScaleType();
    }

    public CropImageViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureScaleType();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = right - left;
        viewHeight = bottom - top;

        // The action is cleared before it runs, so it runs only once and may post a new action for
        // a later layout.
        Runnable r = pendingLayoutAction;
        if (r != null) {
            pendingLayoutAction = null;
            r.run();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first press of Back and starts tracking it, so the key can be handled later
        // as a long press or key-up; repeats go to ImageView.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Plain bitmaps are stored with zero rotation.
        setImageBitmapRotated(bitmap, 0);
    }

    public void setImageBitmapRotated(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);

        Drawable d = getDrawable();

        if (d != null) d.setDither(true);

        Bitmap old = imageState.getBitmap();

        this.imageState.setBitmap(bitmap);
        this.imageState.setRotation(rotation);

        // No callback is made for a null old bitmap or when the same bitmap is set again.
        if (old != null && old != bitmap && recycleListener != null) {
            recycleListener.onBitmapReplaced(old);
        }
    }

    private void configureScaleType() {
        setScaleType(ImageView.ScaleType.CENTER);
    }
}
