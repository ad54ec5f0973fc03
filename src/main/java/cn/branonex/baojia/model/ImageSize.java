/*
 * Mutable width and height pair; the no-argument constructor leaves both at zero.
 */
package cn.branonex.baojia.model;

/**
 * A picture size in pixels.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
