/*
 * Binds forum images to views by building an ImageRequest and passing it to
 * ImageLoader.displayImage with the view's context. It covers avatars with a size suffix, a bitmap
 * scaled to a fixed height, and a post's pictures as one sized thumbnail or a grid.
 */
package com.dratetia.libraries.clforum.util;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.libraries.clforum.adapter2.ImageGridAdapter;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;
import java.util.Locale;

public class ImageLoaders {

	/**
	 * Load an avatar image into the view.
	 *
	 * @param view    The image view in which the image will finally be displayed.
	 * @param avatars The image url.
	 */
	public static void loadAvatar(ImageView view, String avatars) {
		if (view == null) {
			return;
		}

		// Only values starting with http get the 50dp size suffix; anything else, including null
		// or empty, goes to the request unchanged.
		if (!TextUtils.isEmpty(avatars) && (avatars.startsWith("http") || avatars.startsWith("https"))) {
			int avatarSize = DensityUtils.dpToPx(50.0f);
			avatars = ImageUrlHelper.appendAvatarSuffix(view.getContext(), avatars, avatarSize);
		}

		ImageRequest request = new ImageRequest.ImageRequestBuilder().url(avatars).into(view)
				.defaultImage(ForumDefaults.defaultAvatarRes).asAvatar().build();
		ImageLoader.displayImage(view.getContext(), request);

	}

	public static void loadScaledImage(final ImageView imageView, boolean loadImage, String url,
									   final float scaledHeight, final SizeListener listener) {
		if (imageView == null) {
			return;
		}
		// GONE removes the view from layout, so it takes no space.
		if (TextUtils.isEmpty(url) || !loadImage) {
			imageView.setVisibility(View.GONE);
			return;
		}

		imageView.setVisibility(View.VISIBLE);

		ImageRequest request = new ImageRequest.ImageRequestBuilder().url(url).asBitmap()
				.target(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							// Height is fixed and width follows the aspect ratio: a 400x200 bitmap
							// with scaledHeight 60 gives scale 2.0 and width 120.
							float scale = resource.getWidth() / (float) resource.getHeight();
							int scaledWidth = (int) (scale * scaledHeight);
							ViewGroup.LayoutParams params = imageView.getLayoutParams();
							params.width = scaledWidth;
							params.height = (int) scaledHeight;
							imageView.setLayoutParams(params);
							imageView.setImageBitmap(resource);

							// to fix label's width;
							if (listener != null) {
								listener.onSizeChanged(scaledWidth);
							}
						}
					}
				})
				.placeholder(new ColorDrawable(0xFFE9E9E9))
				.build();

		ImageLoader.displayImage(imageView.getContext(), request);

	}

	public static void setLevelText(TextView textView, int levelText) {
		if (textView == null) {
			return;
		}
		// Formats the number with the default locale.
		String text = String.format(Locale.getDefault(), "· %d级", levelText);
		textView.setText(text);
	}

	/**
	 * Whether the url points to a GIF image.
	 */
	public static boolean isGifUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// A case-insensitive check on the end of the URL only.
			if (url.toLowerCase().endsWith(".gif")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows nothing for a null or empty list, the single image view for one image, and the grid
	 * for two or more, with the unused view GONE.
	 */
	public static void bindImageGrid(CustomGifImageView gifImageView, GridView gridView,
									 List<ImageModel> imageModels, int totalWidth, boolean leftMargin) {
		if (gifImageView == null || gridView == null) {
			return;
		}
		int maxSingleWidth = DensityUtils.dpToPx(80.0f);
		if (imageModels == null || imageModels.size() == 0) {
			gifImageView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		} else if (imageModels.size() == 1) {
			gifImageView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);

			ImageModel image = imageModels.get(0);
			int w = NumberUtils.parseIntSafe(image.getWidth());
			int h = NumberUtils.parseIntSafe(image.getHeight());

			// The size computed here is used for both the layout params and the URL suffix.
			ImageSize after = ImageUrlHelper.thumbSizeOf(gifImageView.getContext(), new ImageSize(w, h));

			ViewGroup.LayoutParams lp = gifImageView.getLayoutParams();

			lp.width = after.width;
			lp.height = after.height;

			gifImageView.setLayoutParams(lp);

			String url = ImageUrlHelper.appendSizeSuffix(after, image.getUrl(), 1);

			ImageRequest request = new ImageRequest.ImageRequestBuilder().url(url).into(gifImageView)
					.cacheStrategy(ImageCacheStrategy.ALL).placeholder(new ColorDrawable(0xFFE9E9E9)).build();
			ImageLoader.displayImage(gifImageView.getContext(), request);

			// Writes the sized URL back onto the model, so the list passed in is changed.
			image.setThumb(url);

			// Decided from the model's original URL, not the sized one.
			if (isGifUrl(image.getUrl())) {
				gifImageView.setShowGif(true);
			} else {
				gifImageView.setShowGif(false);
			}
		} else {
			gifImageView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			// Three items share the width minus two 5dp gaps, capped at 80dp unless leftMargin. If
			// 10dp is 30px and 80dp is 240px, a totalWidth of 1080 gives 350, capped to 240.
			int maxItemWidth = (totalWidth - DensityUtils.dpToPx(10.0f)) / 3;

			if (maxItemWidth > maxSingleWidth && !leftMargin)
				maxItemWidth = maxSingleWidth;

			ImageGridAdapter adapter = null;

			// reuse exist one
			if (gridView.getAdapter() != null) {
				adapter = (ImageGridAdapter) gridView.getAdapter();
			} else {
				adapter = new ImageGridAdapter(gridView.getContext(), maxItemWidth, leftMargin);
			}

			// keep usually display aspect
			ViewGroup.LayoutParams lp = gridView.getLayoutParams();
			// Two and four images use two columns, so four form a 2x2 block; other counts use
			// three, adding 5dp per gap.
			if (imageModels.size() == 2) {
				lp.width = maxItemWidth * 2 + DensityUtils.dpToPx(5.0f);
				gridView.setNumColumns(imageModels.size());
			} else if (imageModels.size() == 4) {
				lp.width = maxItemWidth * 2 + DensityUtils.dpToPx(5.0f);
				gridView.setNumColumns(2);
			} else {
				lp.width = maxItemWidth * 3 + DensityUtils.dpToPx(10.0f);
				gridView.setNumColumns(3);
			}

			gridView.setLayoutParams(lp);

			gridView.setAdapter(adapter);
			adapter.setImages(imageModels);
		}
	}

	/**
	 * Notified with the pixel width given to a scaled image.
	 */
	public interface SizeListener {
		void onSizeChanged(int width);
	}
}
