/*
 * Turns an image file into a stream bounded to 960 by 1920 pixels, with its EXIF rotation applied.
 * compressImage reads the size without decoding pixels, then picks a target size and a subsampling
 * factor. It either returns the file as is, re-encodes a rotated copy through rotateBitmap, or
 * decodes at reduced size and passes the result through scaleAndRotate. Both re-encoded paths
 * write JPEG at quality 90 into memory, and readRotate supplies the angle for either path.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩
 *
 */
public class ImageCompressor {

    /**
     * 压缩图片文件,返回InputStream, 可使用BitmapFactory.decodeStream(InputStream is)转换为bitmap
     * @param context 上下文
     * @param path 待压缩图片路径
     * @return 压缩图片输入流
     */
    public static InputStream compressImage(Context context, String path) {
        InputStream inputStream = null;
        Bitmap sourceBitmap = null;
        ByteArrayOutputStream baos = null;
        try {

            int ORI_W = 960;
            int ORI_H = 1920;

             // 条件满足,是否需要压缩(缩放)
            boolean needCompress = false;

            // 以bound方式获取原始图片尺寸
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight; bmp is
            // reassigned with real pixels in the branches below.
            Bitmap bmp = BitmapFactory.decodeFile(path, opt);
            int imgWidth = opt.outWidth;
            int imgHeight = opt.outHeight;

            int newWidth, newHeight;
            double ratio = 0;

            if (imgWidth > ORI_W || imgHeight > ORI_H) {
                needCompress = true;

                float r = 1f;
                // The larger of the two overshoot factors decides which side is pinned to its
                // limit. Example: 1920x1080 gives w = 2.0 and h = 0.5625, so the width becomes
                // 960, the height (int)(1080 / 2.0) = 540, and ratio 2.0.
                float w = opt.outWidth * r / ORI_W;
                float h = opt.outHeight * r/ ORI_H;
                if (w > h) {
                    newWidth = ORI_W;
                    newHeight = (int) (opt.outHeight / w);
                    ratio = w;
                } else {
                    newWidth = (int) (opt.outWidth / h);
                    newHeight = ORI_H;
                    ratio = h;
                }
            } else {
                newWidth = imgWidth;
                newHeight = imgHeight;
            }

            opt = new BitmapFactory.Options();

            // 缩放比例,若原图宽高未超最大限制，则按原比例输出
            if (ratio >= 2) {
                // Subsampling is used only from a factor of 2 upward, taking its integer part, so
                // a factor of 2.7 decodes at half width and height. The exact target size is
                // reached later by scaleAndRotate.
                opt.inSampleSize = (int)ratio;
            } else {
                opt.inSampleSize = 1;
            }


            opt.inJustDecodeBounds = false;
            opt.outHeight = newHeight;
            opt.outWidth = newWidth;
            baos = new ByteArrayOutputStream();

            int rotate = readRotate(path);
            if (!needCompress) {
                // 无需压缩，旋转后输出
                if (rotate != 0) {
                    bmp = BitmapFactory.decodeFile(path);
                    sourceBitmap = rotateBitmap(rotate, bmp, false);
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    // 生成压缩后的图片输入流
                    inputStream = new ByteArrayInputStream(baos.toByteArray());
                    bmp.recycle();
                    // toByteArray already copied the bytes, so flushing and closing here leave the
                    // returned stream intact.
                    baos.flush();
                    baos.close();
                    if (!sourceBitmap.isRecycled()) {
                        sourceBitmap.recycle();
                    }
                } else {
                    // An unrotated image within the limits is returned as the original file bytes,
                    // not re-encoded, and the caller owns and must close this stream.
                    inputStream = new FileInputStream(path);
                }
            } else {
                // 需压缩，边旋转边缩放输出
                    bmp = BitmapFactory.decodeFile(path, opt);


                    // Scales whatever size subsampling produced to the exact target computed
                    // above, for example 960x540.
                    sourceBitmap = scaleAndRotate(bmp, rotate, newWidth, newHeight);
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                    inputStream = new ByteArrayInputStream(baos.toByteArray());

                    // 回收
                    baos.flush();
                    baos.close();
                    bmp.recycle();
                    if (!sourceBitmap.isRecycled()) {
                        sourceBitmap.recycle();
                    }

            }

        } catch (Exception e) {
            // 出错时返回已生成的流，尚未生成则为null
        }
        return inputStream;
    }



    /**
     * Rotates first, then scales by dstW over the input width and dstH over the input height, with
     * filtering, into a new bitmap; this method does not recycle the input.
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int rotate, double dstW, double dstH ) {
        float originalW = bitmap.getWidth();
        float originalH = bitmap.getHeight();

        Matrix matrix = new Matrix();

        if (rotate != 0) {
            matrix.postRotate(rotate);
        }
        matrix.postScale((float)dstW / originalW, (float)dstH/ originalH);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) originalW,
                (int) originalH, matrix, true);

        return newBitmap;
    }

    public static int readRotate(String path) {
        int result = 0;
        try {
            ExifInterface rotateExif = new ExifInterface(path);
            // 获取图像的方向
            int orientation = rotateExif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation orientations map to degrees. Normal, flipped or
            // unreadable orientations give 0, and so does an IOException.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap, boolean recycleOld) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(rotate);
        int originalW = bitmap.getWidth();
        int originalH = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalW,
                originalH, matrix, true);
        // recycleOld lets callers free the source; compressImage passes false and recycles the
        // source itself.
        if (recycleOld) {
            bitmap.recycle();
        }
        return newBitmap;
    }
}
