/*
 * Tests ImageLoader through Glide against images on the StandInServer. Each test first routes two
 * PNG paths to a freshly encoded 40×30 image. display loads into a sized view, and the test waits
 * until the placeholder gives way to a cross-fade. cacheFile runs the blocking getCacheFile on a
 * worker thread while this thread idles the main looper, which Glide needs to finish the load.
 * forgetEarlierLoads clears Glide's engine jobs, and other tests call it before loading the same
 * images.
 */
package com.dratetia.support.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dratetia.support.util.http.ClUtils;
import com.dratetia.libraries.clui.StatusBarActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Endpoint;
import standin.Exchange;
import standin.StandInServer;

/** Under the app's own start: its Glide module (the forum's, on OkHttp) reads the courier's context. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * The encoded bytes served for both routes; getCacheFile's file must equal them byte for byte.
     */
    private byte[] png;
    private StandInServer server;

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    @Before
    public void serveAnImage() throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server = StandInServer.get();
        // Each test reads its own image, so Glide's caches from another test can't satisfy the
        // request. missing.png gets no route, and the error test expects a 404 for it.
        for (String name : new String[]{"display", "cache"}) {
            server.route("img.example", "/test/" + name + ".png", new Endpoint() {
                public Object answer(Exchange exchange) {
                    return png;
                }
            });
        }
    }

    /**
     * Forgets the image loads that earlier tests left. Glide's engine outlives a test, but the main
     * looper's queue is emptied after each one: a load whose end was still queued there never ends,
     * and a later request for the same image would join it and wait for ever.
     */
    public static void forgetEarlierLoads() {
        // Glide's singleton is reached through the application; its private engine field and that
        // engine's jobs map are read by reflection.
        Object engine = ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "engine");
        // With the map empty, the next request for an image starts a new job instead of joining
        // one that will never end.
        ReflectionHelpers.<Map<?, ?>>getField(engine, "jobs").clear();
    }

    /** An image on an app host, one for each test: Glide's caches outlive a test. */
    private static String imageUrl(String name) {
        return "http://img.example/test/" + name + ".png";
    }

    /**
     * How many times the server was asked for this image; the tests expect exactly one request
     * each.
     */
    private int hits(String name) {
        return server.requests("img.example", "/test/" + name + ".png").size();
    }

    @Test
    public void displayShowsThePlaceholderThenTheLoadedImage() throws Exception {
        ActivityController<StatusBarActivity> controller = Robolectric.buildActivity(StatusBarActivity.class);
        StatusBarActivity activity = controller.get();
        // The theme must be set before setup creates the activity, since AppCompat requires an
        // AppCompat theme when the activity is created.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        ImageView imageView = new ImageView(activity);
        // The view is 80×60, and the bitmap below has those sizes too, so the 40×30 source is
        // scaled to the view.
        activity.setContentView(imageView, new FrameLayout.LayoutParams(80, 60));
        shadowOf(Looper.getMainLooper()).idle();

        ColorDrawable placeholder = new ColorDrawable(0xFFE9E9E9);
        ImageLoader.display(activity, new ImageRequest.ImageRequestBuilder().url(imageUrl("display")).into(imageView)
                .placeholder(placeholder).diskCache().build());
        // Glide starts the request once its lifecycle fragment has started
        shadowOf(Looper.getMainLooper()).idle();

        // Glide cross-fades from the placeholder to the image (which may already have come): the
        // placeholder shown first is the transition's first layer
        TransitionDrawable shown = (TransitionDrawable) waitForChange(imageView, placeholder);
        assertSame(placeholder, shown.getDrawable(0));
        Bitmap bitmap = ((GlideBitmapDrawable) shown.getDrawable(1)).getBitmap();
        assertEquals(80, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        // One request only, so the image came over the network once and not again for the
        // cross-fade.
        assertEquals(1, hits("display"));
    }

    @Test
    public void getCacheFileFetchesTheImageIntoTheDiskCache() throws Exception {
        File file = cacheFile(imageUrl("cache"));
        // The cached file holds exactly the served bytes, as the SOURCE strategy keeps the fetched
        // data unchanged.
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
        assertEquals(1, hits("cache"));
        // over OkHttp, through the forum's Glide module that the manifest registers
        assertEquals(ClUtils.getUserAgent(RuntimeEnvironment.getApplication()),
                server.last("img.example", "/test/cache.png").header("user-agent"));
    }

    /** An error answer fails the load (the forum's OkHttp fetcher): its body is not kept as the image. */
    @Test
    public void anErrorAnswerFailsTheLoad() throws Exception {
        try {
            cacheFile("http://img.example/test/missing.png");
            fail("the 404 answer was kept as the image");
        } catch (ExecutionException e) {
            // getCacheFile wraps the failure in an ExecutionException, and the cause's message
            // carries the status code.
            assertEquals("Request failed with code: 404", e.getCause().getMessage());
        }
    }

    /** Blocking call: off the main thread, as the ad task makes it. */
    private static File cacheFile(String url) throws Exception {
        // ImageCacheStrategy.SOURCE makes the disk cache hold the fetched bytes as received.
        final ImageRequest request = new ImageRequest.Builder().url(url)
                .cacheStrategy(ImageCacheStrategy.SOURCE).build();
        // A one-slot array lets the anonymous Runnable hand back either the File or the Exception
        // it caught.
        final Object[] result = new Object[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = ImageLoader.getCacheFile(RuntimeEnvironment.getApplication(), request);
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        });
        worker.start();
        // Glide hands the download to the main thread before the worker's wait ends
        long end = System.currentTimeMillis() + 10000;
        // Up to 10 s. Each round idles the main looper so Glide's queued work runs, then waits 20
        // ms for the worker to finish.
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        // The worker's exception is thrown again on the test thread, so a caller such as the 404
        // test can catch it.
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (File) result[0];
    }

    /**
     * Idles the main looper until the view's drawable is no longer the given one, for at most 10
     * s. After a timeout it returns the unchanged drawable, so the caller's cast or assertion
     * fails.
     */
    private static Drawable waitForChange(ImageView view, Drawable before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getDrawable();
    }
}
