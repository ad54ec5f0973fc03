/*
 * Plain width and height holder; both stay 0 unless a size is parsed.
 */
package com.dratetia.support.cloperationview;

class ImageSize {
    public int width;
    public int height;
}
