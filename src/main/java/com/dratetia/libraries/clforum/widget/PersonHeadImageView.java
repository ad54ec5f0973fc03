/*
 * Loads an avatar from a URL into the inherited avatar view and passes the badge flag to
 * PersonImageView.setImage.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clui.image.user.PersonImageView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

/**
 * A user's round avatar with the "V" badge of authenticated users, loaded from its address.
 */
public class PersonHeadImageView extends PersonImageView {

    public PersonHeadImageView(Context context) {
        super(context);
    }

    public PersonHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String url, boolean showV) {
        // Sets the default avatar first, so a reused view shows it rather than the previous
        // picture while loading; the loader also uses it as the placeholder.
        setImage(ForumDefaults.defaultAvatarRes, showV);
        ImageLoader.displayImage(getContext(), new ImageRequest.ImageRequestBuilder().url(url).into(avatar)
                .placeholder(ForumDefaults.defaultAvatarRes).build());
    }
}
