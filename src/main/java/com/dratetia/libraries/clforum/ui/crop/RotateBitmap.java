/*
 * Pairs a bitmap with a rotation in degrees for the crop view; both can be replaced in place, so
 * one holder is reused as the picture changes.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.graphics.Bitmap;

/**
 * The picture that the crop view shows, with the rotation (degrees) it is shown at.
 */
class RotateBitmap {

    private Bitmap bitmap;
    private int rotation;

    RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
