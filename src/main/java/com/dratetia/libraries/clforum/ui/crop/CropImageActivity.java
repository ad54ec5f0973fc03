/*
 * Runs the crop screen. onCreate reads the picture named by the intent's data, downsampled by
 * read, shows a scaled copy under the crop box and wires the two buttons. The full-size source and
 * the display scale are kept in fields, so that save can map the box back onto the source, cut
 * that part out, shrink it to the requested output size and write it. A read failure cancels the
 * screen at once; a write failure finishes it with RESULT_CANCELED.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dratetia.libraries.clforum.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture (request 6709, as CropIntentBuilder and the app's ImageCropBuilder start it): the
 * picture of the intent's data shown in the crop view, the crop box (HighlightView) over it at the
 * "aspect_x"/"aspect_y" ratio; "完成" writes the part under the box, made no larger than
 * "output_x" x "output_y", as a JPEG to EXTRA_OUTPUT and answers RESULT_OK with that Uri.
 */
public class CropImageActivity extends MonitoredActivity {

    /** The longest side read of the picture (a camera photo is read at a power-of-two fraction). */
    private static final int MAX_SIDE = 2048;

    /**
     * The decoded picture at read size; save crops from this, not from the smaller copy shown on
     * screen.
     */
    private Bitmap source;
    /**
     * Shown size divided by source size; save divides by it to turn the box's coordinates back
     * into source pixels.
     */
    private float shownScale;
    private HighlightView highlightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clforum_activity_crop_image);
        highlightView = (HighlightView) findViewById(R.id.crop_highlight);
        // A missing aspect extra arrives as 0; how the box treats a 0 ratio is up to
        // HighlightView.
        highlightView.setAspect(getIntent().getIntExtra("aspect_x", 0), getIntent().getIntExtra("aspect_y", 0), true);
        source = read(getIntent().getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // the picture is shown whole, as large as the screen takes it, the box laid over it alone
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // Fits the picture to the screen width and to 80% of the screen height, whichever is
        // tighter. For a 2000x1500 source on a 1080x1920 screen the factors are 0.54 and 1.024, so
        // the shown copy is 1080x810. A source smaller than both limits gets a factor above 1 and
        // is enlarged.
        shownScale = Math.min(screen.widthPixels / (float) source.getWidth(), screen.heightPixels * 0.8f / source.getHeight());
        Bitmap shown = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * shownScale),
                Math.round(source.getHeight() * shownScale), true);
        ((CropImageView) findViewById(R.id.crop_image)).setImageBitmap(shown);
        // The box gets exactly the shown bitmap's size and is centred the same way, so its
        // coordinates line up with the shown pixels.
        highlightView.setLayoutParams(new FrameLayout.LayoutParams(shown.getWidth(), shown.getHeight(), Gravity.CENTER));

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private Bitmap read(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_SIDE. A 5000x3000 photo gives
            // 5000, 2500, then 1250, so inSampleSize ends at 4 and the bitmap is about 1250x750.
            // If the size pass failed, outWidth is -1, the loop is skipped and the second decode
            // yields null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return decode(uri, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Opens a fresh stream on each call, because the size pass has already consumed the first one;
     * finally closes it whether decoding succeeds or not.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void save() {
        // The box is laid over the shown bitmap at that bitmap's size, so scaling by 1 /
        // shownScale maps it onto the full-size source.
        Rect area = highlightView.getScaledRect(1 / shownScale);
        // Clips the rectangle to the source's bounds. When the two do not overlap at all, nothing
        // is saved and the screen stays open.
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
        // Scale that fits the crop inside output_x by output_y; an absent extra is 0 and makes the
        // factor 0. For a 1000x800 crop and a 500x500 output the factors are 0.5 and 0.625, giving
        // 0.5 and a 500x400 result.
        float outScale = Math.min(getIntent().getIntExtra("output_x", 0) / (float) cropped.getWidth(),
                getIntent().getIntExtra("output_y", 0) / (float) cropped.getHeight());
        // Only ever shrinks: a factor of 0 (no limit given) or of 1 and above leaves the crop at
        // its own size.
        if (outScale > 0 && outScale < 1) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * outScale),
                    Math.round(cropped.getHeight() * outScale), true);
        }
        // A missing EXTRA_OUTPUT gives null, and calling getPath on it throws; the
        // RuntimeException catch then answers RESULT_CANCELED.
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // Writes a JPEG at quality 90 to the file at the Uri's path, and the same Uri goes
            // back in the result.
            OutputStream out = new FileOutputStream(output.getPath());
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
