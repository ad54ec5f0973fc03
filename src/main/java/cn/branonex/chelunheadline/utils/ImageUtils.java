/*
 * Shrinks a photo on disk into a JPEG at quality 75, capped in size and turned upright by its EXIF
 * orientation. compressToFile hands the path to compressToStream. That method reads the bounds,
 * picks a target size, decodes with a power-of-two sample, then rotates and scales through
 * rotateAndScale and encodes to an in-memory stream. compressToFile copies that stream into a new
 * temp .jpg file. Failures along the way yield null rather than an exception.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.branonex.chelunheadline.cache.TempFileCreator;

import com.dratetia.support.common.utils.IoUtils;

public class ImageUtils {

    @Nullable
    public static File compressToFile(Context context, File originFile) {
        InputStream compressStream = null;
        File file = null;
        // A null or missing source skips all work, and the method returns the still-null file.
        if (originFile != null && originFile.exists()) {
            // apply the target size and resolution
            compressStream = compressToStream(context, originFile.getAbsolutePath());
            if (compressStream == null) {
                return null;
            }
            // write stream to file
            file = TempFileCreator.createTempFile(context, "jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                IoUtils.copy(compressStream, fos);
                fos.flush();
            } catch (IOException e) {
                // On a copy error the finally block still closes both streams before null is
                // returned.
                return null;
            }finally {
                // close file stream
                IoUtils.closeQuietly(compressStream);
                IoUtils.closeQuietly(fos);
            }
        }
        return file;
    }

    /**
     * Compress image to a JPEG stream
     */
    @Nullable
    public static InputStream compressToStream(@NonNull Context context, @NonNull String path) {
        Bitmap bitmap = null, result = null;
        ByteArrayInputStream in = null;
        try {
            // read image resolution without decoding
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // calculate best width and height
            double fileWidth;
            double fileHeight;
            int orientation = readRotation(path);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;
            // Square images cap at 640x640, landscape images cap their height at 960 and portrait
            // images cap their width at 640, keeping the aspect ratio. For 4000x3000, the height
            // 3000 is above 960, so the width is 4000 / (3000/960) = 1280 and the target is
            // 1280x960. A 3000x4000 portrait gives 640x853. Images already under the cap keep
            // their size.
            if (originHeight == originWidth) {
                if (originWidth > 640) {
                    fileWidth = 640;
                    fileHeight = 640;
                } else {
                    fileWidth = originWidth;
                    fileHeight = originHeight;
                }
            } else if (originWidth > originHeight){
                if (originHeight > 960) {
                    fileWidth = (int) ((originWidth * 1.0F) / (originHeight * 1.0F / 960));
                    fileHeight = 960;
                } else {
                    fileWidth = originWidth;
                    fileHeight = originHeight;
                }
            } else {
                if (originWidth > 640) {
                    fileHeight = (int) ((originHeight * 1.0F) / (originWidth * 1.0F / 640));
                    fileWidth = 640;
                } else {
                    fileWidth = originWidth;
                    fileHeight = originHeight;
                }
            }
            // A second cap holds the pixel count to 4,500,000 by scaling both sides by the square
            // root of the ratio. It only applies to very elongated images: a 10000x1000 source
            // gets a 9600x960 target, which becomes about 6708x671.
            if (fileWidth * fileHeight > 4500000) {
                double factor  = Math.sqrt((4500000) / (fileWidth * fileHeight));
                fileWidth = fileWidth * factor;
                fileHeight = fileHeight * factor;
            }
            // calculate the inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            int sampleSize = 1;
            final int halfHeight = originHeight / 2;
            final int halfWidth = originWidth / 2;
            // Doubles the sample size while half the source still exceeds the target on both
            // sides, so the decoded bitmap stays at least as large as the target. For 4000x3000 to
            // 1280x960 the halves are 2000x1500: 1500 > 960 gives a size of 2, then 750 < 960
            // stops, so the file decodes at 2000x1500.
            while ((halfHeight / sampleSize) > fileHeight && (halfWidth / sampleSize) > fileWidth) {
                sampleSize *= 2;
            }
            sampleOptions.inSampleSize = sampleSize;
            sampleOptions.inJustDecodeBounds = false;
            // use a bigger size
            sampleOptions.outHeight = (int) (fileHeight * 1.1);
            sampleOptions.outWidth = (int) (fileWidth * 1.1);
            bitmap = BitmapFactory.decodeFile(path, sampleOptions);
            // rotate and scale
            result = rotateAndScale(bitmap, orientation, fileWidth, fileHeight);
            // encode as JPEG into memory
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 75, out);
            in = new ByteArrayInputStream(out.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {

        } finally {
            // release bitmap
            if (bitmap != null && !bitmap.isRecycled()) {
                // Runs on success or failure. The stream holds its own copy of the bytes, so both
                // bitmaps can be freed here.
                bitmap.recycle();
            }
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
        }
        // Null when decoding or encoding threw, since the exception is swallowed above.
        return in;
    }

    /**
     * Maps the EXIF orientation tag to degrees (0, 90, 180 or 270). Flipped or transverse tags, a
     * missing tag and an unreadable file all give 0.
     */
    public static int readRotation(String sourcePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(sourcePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation){
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateAndScale(Bitmap bitmap, int degree, double newWidth, double newHeight) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        matrix.postScale((float)newWidth / width, (float)newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

}
