/*
 * Shows a user avatar in an ImageView as a circle-cropped image with a default placeholder, and
 * asks for a 50dp thumbnail when the URL is an http(s) address.
 */
package cn.branonex.chelunheadline.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.branonex.chelunheadline.R;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

public class AvatarLoader {

    public static void loadAvatar(ImageView imageView, String url) {
        // A null view ends the call before any request is built, since its context is needed for
        // both the thumbnail and the loader.
        if (imageView == null) {
            return;
        }
        String finalUrl = url;
        // Empty and non-http URLs skip ThumbnailUrl and reach ImageLoader unchanged.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
            finalUrl = ThumbnailUrl.toThumbnailUrl(imageView.getContext(), url, DensityUtils.dpToPx(50.0F));
        }
        ImageLoader.displayImage(imageView.getContext(), new ImageRequest.ImageRequestBuilder().url(finalUrl)
                .into(imageView)
                .placeholder(R.drawable.profile_icon_defalut_avatar)
                .circleCrop()
                .build()
        );
    }
}
