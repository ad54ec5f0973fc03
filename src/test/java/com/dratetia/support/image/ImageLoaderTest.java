package com.dratetia.support.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dratetia.libraries.clui.StatusBarActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Endpoint;
import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private byte[] png;
    private StandInServer server;

    @Before
    public void serveAnImage() throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server = StandInServer.get();
        for (String name : new String[]{"display", "cache"}) {
            server.route("img.example", "/test/" + name + ".png", new Endpoint() {
                public Object answer(Exchange exchange) {
                    return png;
                }
            });
        }
    }

    /** An image on an app host, one for each test: Glide's caches outlive a test. */
    private static String imageUrl(String name) {
        return "http://img.example/test/" + name + ".png";
    }

    private int hits(String name) {
        return server.requests("img.example", "/test/" + name + ".png").size();
    }

    @Test
    public void displayShowsThePlaceholderThenTheLoadedImage() throws Exception {
        ActivityController<StatusBarActivity> controller = Robolectric.buildActivity(StatusBarActivity.class);
        StatusBarActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView, new FrameLayout.LayoutParams(80, 60));
        shadowOf(Looper.getMainLooper()).idle();

        ColorDrawable placeholder = new ColorDrawable(0xFFE9E9E9);
        ImageLoader.display(activity, new ImageRequest.ImageRequestBuilder().url(imageUrl("display")).into(imageView)
                .placeholder(placeholder).diskCache().build());
        // Glide starts the request once its lifecycle fragment has started
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(placeholder, imageView.getDrawable());

        // Glide cross-fades from the placeholder to the image
        TransitionDrawable shown = (TransitionDrawable) waitForChange(imageView, placeholder);
        assertSame(placeholder, shown.getDrawable(0));
        Bitmap bitmap = ((GlideBitmapDrawable) shown.getDrawable(1)).getBitmap();
        assertEquals(80, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        assertEquals(1, hits("display"));
    }

    @Test
    public void getCacheFileFetchesTheImageIntoTheDiskCache() throws Exception {
        final ImageRequest request = new ImageRequest.Builder().url(imageUrl("cache"))
                .cacheStrategy(ImageCacheStrategy.SOURCE).build();
        final File[] file = new File[1];
        // blocking call: off the main thread, as the ad task makes it
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    file[0] = ImageLoader.getCacheFile(RuntimeEnvironment.getApplication(), request);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        worker.start();
        // Glide hands the download to the main thread before the worker's wait ends
        long end = System.currentTimeMillis() + 10000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertArrayEquals(png, Files.readAllBytes(file[0].toPath()));
        assertEquals(1, hits("cache"));
    }

    private static Drawable waitForChange(ImageView view, Drawable before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getDrawable();
    }
}
