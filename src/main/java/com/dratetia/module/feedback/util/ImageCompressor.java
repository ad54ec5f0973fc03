/*
 * Turns an image file into JPEG bytes at a bounded size. compressImage reads only the bounds first
 * and picks a target size from the aspect ratio. It then decodes with a power-of-two sample size
 * that keeps the decoded image above that target. Next, rotateAndScale applies the EXIF rotation
 * from readExifRotation and scales to the exact target, and the result is encoded as JPEG at
 * quality 75.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 压缩图片
 */
public class ImageCompressor {

    /**
     * 压缩图片为JPEG字节数组，失败时返回null
     * 总像素点不超过4.5M
     */
    public static byte[] compressImage(Context ctx, String filePath) {

        Bitmap origin = null;
        Bitmap bm = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, opts);

            int rotation = readExifRotation(filePath);
            final int w = opts.outWidth;
            final int h = opts.outHeight;
            double f_w = w;
            double f_h = h;

            // Squares over 640 become 640x640. Landscape caps the height at 960, so 4000x3000
            // gives (int)(4000/3.125) = 1280, i.e. 1280x960. Portrait caps the width at 640, so
            // 3000x4000 gives 640x853.
            if(h == w) {
                if(w > 640) {
                    f_h = 640;
                    f_w = 640;
                }
            }else if(w > h) {
                if(h > 960) {
                    f_w = (int)(w / (h*1f/960));
                    f_h = 960;
                }
            }else {
                if(w > 640) {
                    f_h = (int)(h / (w*1f/640));
                    f_w = 640;
                }
            }

            // Only images the caps left large reach this branch. For example, 6000x900 is 5.4M
            // pixels, so t = sqrt(4.5/5.4) ≈ 0.913, giving about 5477x822.
            if (f_w * f_h > 4500000) {
                double t = Math.sqrt((double) 4500000 / (f_w * f_h));
                f_w *= t;
                f_h *= t;
            }

            BitmapFactory.Options opt1 = new BitmapFactory.Options();
            int h1 = h / 2, w1 = w / 2;
            int sampleSize = 1;
            // Doubles while half the source still exceeds the target on both axes. For 4000x3000
            // to 1280x960 the halves are 2000x1500: sampleSize 1 passes, then 2 stops (1000x750),
            // leaving sampleSize 2 and a decode of about 2000x1500.
            while ((h1 / sampleSize) > f_h && (w1 / sampleSize) > f_w) {
                sampleSize *= 2;
            }
            opt1.inSampleSize = sampleSize;
            opt1.inJustDecodeBounds = false;
            opt1.outHeight = (int)(f_h * 1.1);
            opt1.outWidth = (int)(f_w * 1.1);
            origin = BitmapFactory.decodeFile(filePath, opt1);

            bm = rotateAndScale(origin, rotation, f_w, f_h);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.flush();
            baos.close();

            return baos.toByteArray();
        }
        catch (Exception e) {
            // Any failure ends here and returns null, including a null bitmap from an unreadable
            // file, which fails inside rotateAndScale.
            return null;
        }
        finally {
            // createBitmap may hand back its source unchanged, so origin and bm can be one object;
            // the isRecycled checks stop a second recycle.
            if(origin != null && !origin.isRecycled()) {
                origin.recycle();
            }
            if(bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    public static Bitmap rotateAndScale(Bitmap bm, int rotation, double w, double h) {
        int bmw = bm.getWidth();
        int bmh = bm.getHeight();
        Matrix matrix = new Matrix();
        if (rotation != 0)
            matrix.postRotate(rotation);
        matrix.postScale((float)w / bmw, (float)h / bmh);
        return Bitmap.createBitmap(bm, 0, 0, bmw, bmh, matrix, true);
    }

    /**
     * Maps EXIF orientation to degrees for rotate-90, rotate-180 and rotate-270; normal, missing,
     * mirrored or unreadable tags all give 0.
     */
    public static int readExifRotation(String path) {
        ExifInterface exif;
        int rotation = 0;
        try {
            exif = new ExifInterface(path);
            int ts = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ts) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }
}
