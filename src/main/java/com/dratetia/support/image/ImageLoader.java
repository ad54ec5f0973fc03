/*
 * Runs image loads through Glide. Every public entry point builds or forwards an ImageRequest and
 * ends in start, which ties the load to the lifecycle of the RequestManager it is given: a
 * Context's or a Fragment's. start first calls prepare on the request. It then turns the crop and
 * corner flags into an ordered list of bitmap transformations and picks a bitmap or drawable
 * request. Next it applies placeholder, error image and disk cache strategy, and hands the load to
 * a custom Target or the ImageView. getCacheFile takes a separate, blocking path that only
 * downloads into the disk cache.
 */
package com.dratetia.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载: runs an {@link ImageRequest} through Glide.
 */
public class ImageLoader {

    public static void display(Context context, ImageRequest request) {
        start(Glide.with(context), context, request);
    }

    public static void displayImage(Context context, ImageRequest request) {
        display(context, request);
    }

    /**
     * Loads tied to the fragment's lifecycle.
     */
    public static void displayImage(Fragment fragment, ImageRequest request) {
        // The load follows the fragment, while the transformations get the fragment's activity as
        // their context.
        start(Glide.with(fragment), fragment.getActivity(), request);
    }

    public static void load(Context context, ImageRequest request) {
        display(context, request);
    }

    public static void load(Context context, String url, ImageView imageView, int placeholderRes) {
        display(context, new ImageRequest.ImageRequestBuilder().url(url).into(imageView)
                .placeholder(placeholderRes).build());
    }

    public static void load(Fragment fragment, String url, ImageView imageView, int placeholderRes) {
        displayImage(fragment, new ImageRequest.ImageRequestBuilder().url(url).into(imageView)
                .placeholder(placeholderRes).build());
    }

    /**
     * asBitmap is needed because the target expects a Bitmap; without it start would build a
     * drawable request.
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        display(context, new ImageRequest.ImageRequestBuilder().url(url).asBitmap().target(target).build());
    }

    /**
     * Fetches the image into the disk cache (if not there yet) and returns its cache file. Blocks:
     * call it off the main thread.
     */
    public static File getCacheFile(Context context, ImageRequest request)
            throws InterruptedException, ExecutionException {
        // get() waits for the download, and SIZE_ORIGINAL on both sides keeps the file at the
        // source's full size. Only the request's URL is read here; its crop, placeholder and cache
        // settings play no part.
        return Glide.with(context).load(request.getUrl())
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }

    @SuppressWarnings("unchecked")
    private static void start(RequestManager manager, Context context, ImageRequest request) {
        // prepare must run before cornerPosition is read below, so that a radius given without a
        // position becomes Position.ALL.
        request.prepare();
        List<BitmapTransformation> transformations = new ArrayList<>();
        // The centre crop is added first, so the shape is cut from an already cropped bitmap. A
        // circle on its own still adds CenterCrop.
        if (request.centerCrop || request.circleCrop) {
            transformations.add(new CenterCrop(context));
        }
        // Inside ShapeTransformation a circle wins over corners, so circleCrop together with a
        // radius yields a circle.
        if (request.circleCrop || request.cornerRadius > 0) {
            transformations.add(new ShapeTransformation(context, request.circleCrop,
                    request.cornerRadius, request.cornerPosition));
        }
        BitmapTransformation[] transforms = transformations.toArray(new BitmapTransformation[0]);

        GenericRequestBuilder builder;
        if (request.bitmap) {
            BitmapRequestBuilder bitmapBuilder = manager.load(request.url).asBitmap();
            // transform is only called with a non-empty array; a request without crop or corners
            // keeps the builder exactly as Glide made it.
            builder = transforms.length > 0 ? bitmapBuilder.transform(transforms) : bitmapBuilder;
        } else {
            DrawableRequestBuilder drawableBuilder = manager.load(request.url);
            builder = transforms.length > 0 ? drawableBuilder.transform(transforms) : drawableBuilder;
        }
        // A drawable placeholder is preferred over a resource id. The builder keeps only one of
        // the two set, and 0 means no resource.
        if (request.placeholderDrawable != null) {
            builder.placeholder(request.placeholderDrawable);
        } else if (request.placeholderRes != 0) {
            builder.placeholder(request.placeholderRes);
        }
        if (request.errorRes != 0) {
            builder.error(request.errorRes);
        }
        // Without a strategy the builder's own disk cache default stays in effect.
        if (request.cacheStrategy != null) {
            builder.diskCacheStrategy(request.cacheStrategy.glideStrategy);
        }
        // When both are set, a custom target takes precedence over the ImageView.
        if (request.target != null) {
            builder.into(request.target);
        } else {
            builder.into(request.imageView);
        }
    }
}
