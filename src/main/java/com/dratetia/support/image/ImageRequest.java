/*
 * Holds the settings of one image load, which ImageLoader.start reads straight from the
 * package-private fields. The nested builder writes into one ImageRequest it creates up front, so
 * build returns that same object every time and later builder calls still change it. Many builder
 * methods are aliases of one another. The placeholder setters keep a drawable and a resource id
 * mutually exclusive, and prepare fills in the corner position just before loading.
 */
package com.dratetia.support.image;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

/**
 * 图片加载请求: what to load, where to put it and how, handed to {@link ImageLoader}.
 */
public class ImageRequest {

    /**
     * Which corners a round-corner request rounds.
     */
    public enum Position {
        ALL, TOP
    }

    /**
     * The fields are read directly by ImageLoader. 0 in the int fields and null in the object
     * fields mean "not set".
     */
    String url;
    ImageView imageView;
    /**
     * When set, ImageLoader loads into this instead of imageView.
     */
    Target target;
    int placeholderRes;
    Drawable placeholderDrawable;
    int errorRes;
    ImageCacheStrategy cacheStrategy;
    boolean bitmap;
    boolean centerCrop;
    boolean circleCrop;
    /**
     * The radius in the bitmap's pixels; only values above 0 round corners.
     */
    int cornerRadius;
    Position cornerPosition;

    public String getUrl() {
        return url;
    }

    /**
     * Makes the request ready to load: a round-corner request without a position rounds every
     * corner.
     */
    public ImageRequest prepare() {
        // Example: roundCorner(8) without setCornerPosition leaves cornerPosition null, and this
        // sets ALL so all four corners round. A radius of 0 leaves the position untouched, and a
        // second call changes nothing more.
        if (cornerRadius > 0 && cornerPosition == null) {
            cornerPosition = Position.ALL;
        }
        return this;
    }

    /**
     * 构建图片加载请求
     */
    public static class ImageRequestBuilder {

        /**
         * The one request this builder fills in. build hands out this instance itself, so using
         * the builder after build changes the request already built.
         */
        private final ImageRequest request = new ImageRequest();

        public ImageRequestBuilder url(String url) {
            request.url = url;
            return this;
        }

        public ImageRequestBuilder setUrl(String url) {
            return url(url);
        }

        public ImageRequestBuilder into(ImageView imageView) {
            request.imageView = imageView;
            return this;
        }

        public ImageRequestBuilder into(Target target) {
            request.target = target;
            return this;
        }

        public ImageRequestBuilder target(ImageView imageView) {
            return into(imageView);
        }

        public ImageRequestBuilder target(Target target) {
            return into(target);
        }

        public ImageRequestBuilder setTarget(ImageView imageView) {
            return into(imageView);
        }

        public ImageRequestBuilder imageView(ImageView imageView) {
            return into(imageView);
        }

        public ImageRequestBuilder placeholder(int resId) {
            request.placeholderRes = resId;
            // Clearing the drawable matters: ImageLoader prefers a drawable, so a leftover one
            // would hide this resource id.
            request.placeholderDrawable = null;
            return this;
        }

        public ImageRequestBuilder placeholder(Drawable drawable) {
            request.placeholderDrawable = drawable;
            // The reset leaves only the drawable in effect, so passing null leaves no placeholder
            // at all.
            request.placeholderRes = 0;
            return this;
        }

        public ImageRequestBuilder placeholderRes(int resId) {
            return placeholder(resId);
        }

        /**
         * 默认图: shown while loading and when the load fails.
         */
        public ImageRequestBuilder defaultImage(int resId) {
            // The error image is set first. placeholder then sets the same id and clears any
            // drawable placeholder.
            request.errorRes = resId;
            return placeholder(resId);
        }

        public ImageRequestBuilder noPlaceholder() {
            request.placeholderRes = 0;
            request.placeholderDrawable = null;
            return this;
        }

        /**
         * The usual settings: a light grey placeholder and the full disk cache.
         */
        public ImageRequestBuilder withDefaults() {
            // This replaces any placeholder set earlier, and a later placeholder call replaces it
            // in turn.
            placeholder(new ColorDrawable(0xFFE9E9E9));
            return diskCache();
        }

        public ImageRequestBuilder diskCache() {
            return cacheStrategy(ImageCacheStrategy.ALL);
        }

        public ImageRequestBuilder cacheStrategy(ImageCacheStrategy strategy) {
            request.cacheStrategy = strategy;
            return this;
        }

        public ImageRequestBuilder diskCacheStrategy(ImageCacheStrategy strategy) {
            return cacheStrategy(strategy);
        }

        public ImageRequestBuilder centerCrop() {
            request.centerCrop = true;
            return this;
        }

        public ImageRequestBuilder circleCrop() {
            request.circleCrop = true;
            return this;
        }

        /**
         * 头像: cropped to a circle.
         */
        public ImageRequestBuilder asAvatar() {
            return circleCrop();
        }

        /**
         * A radius of 0 or less turns corner rounding off; only circleCrop can still shape the
         * image then.
         */
        public ImageRequestBuilder roundCorner(int radius) {
            request.cornerRadius = radius;
            return this;
        }

        public ImageRequestBuilder setCornerRadius(int radius) {
            return roundCorner(radius);
        }

        public ImageRequestBuilder setCornerPosition(Position position) {
            request.cornerPosition = position;
            return this;
        }

        /**
         * Loads a Bitmap, for targets such as {@code SimpleTarget<Bitmap>}.
         */
        public ImageRequestBuilder asBitmap() {
            // This only switches ImageLoader to a BitmapRequestBuilder; the transformations
            // applied are the same either way.
            request.bitmap = true;
            return this;
        }

        public ImageRequestBuilder asDrawable() {
            request.bitmap = false;
            return this;
        }

        public ImageRequest build() {
            return request;
        }
    }

    /**
     * The same builder under its short name.
     */
    public static class Builder extends ImageRequestBuilder {
    }
}
