/*
 * Gives the crop views a shared abstract ImageView base that adds no behaviour of its own.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The base of the crop screen's picture view (CropImageViewBase): an ImageView.
 */
public abstract class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor, so subclasses used in XML pass their
     * attributes through it.
     */
    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
