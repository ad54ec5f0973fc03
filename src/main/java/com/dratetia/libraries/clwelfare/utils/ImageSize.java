/*
 * A plain pair of public, mutable int fields that callers may change after construction.
 */
package com.dratetia.libraries.clwelfare.utils;

/**
 * The size in pixels that a picture is shown at.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
