/*
 * Provides the crop screen's picture view as a CropImageViewBase that is inflated from layout,
 * which is why only the attribute constructor is given.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop screen's picture: shown at its size in the middle (CropImageViewBase), under the crop
 * box (HighlightView).
 */
public class CropImageView extends CropImageViewBase {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
