/*
 * Adds avatar loading to the clui PersonImageView. The constructors pass straight through, and
 * showAvatar builds an image request for the inherited avatar view and toggles the inherited
 * vipBadge view.
 */
package cn.branonex.chelunheadline.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dratetia.libraries.clui.image.user.PersonImageView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

/**
 * The user head image of the app's rows: the clui PersonImageView (its attributes are the
 * ClPersonHeadImageView ones), shown from the avatar's URL.
 */
public class PersonHeadImageView extends PersonImageView {

    public PersonHeadImageView(Context context) {
        super(context);
    }

    public PersonHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the avatar URL into the round image and shows the [V] badge when isShowV is true.
     */
    public void showAvatar(String url, boolean isShowV) {
        // Starts from the builder's defaults and sets only the URL and the target view.
        ImageLoader.display(getContext(), new ImageRequest.ImageRequestBuilder().withDefaults().url(url).into(avatar).build());
        vipBadge.setVisibility(isShowV ? VISIBLE : GONE);
    }
}
