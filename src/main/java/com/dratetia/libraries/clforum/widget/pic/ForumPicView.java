/*
 * Stacks one full-width ImageView per picture, each loaded by ImageLoader and sized to its
 * picture's proportions. setImages rebuilds all of them on each call. A tap starts
 * ForumShowPhotoActivity, passing the whole list and the tapped index as extras.
 */
package com.dratetia.libraries.clforum.widget.pic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetia.libraries.clforum.ForumShowPhotoActivity;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's pictures, one under the other; a tap opens them full screen at that picture.
 */
public class ForumPicView extends LinearLayout {

    public ForumPicView(Context context) {
        this(context, null);
    }

    public ForumPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setImages(final List<ImageModel> images) {
        // Old pictures are removed first, so a repeat call replaces them. A null list leaves the
        // view empty.
        removeAllViews();
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            // A final copy of i for the anonymous listener to capture. Each listener keeps its own
            // index, so a tap on the third picture sends 2.
            final int index = i;
            ImageView view = new ImageView(getContext());
            // With width MATCH_PARENT and height WRAP_CONTENT, adjustViewBounds lets the height
            // follow the picture's aspect ratio instead of its raw pixel size.
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dp2px(5);
            addView(view, params);
            ImageLoader.displayImage(getContext(), new ImageRequest.ImageRequestBuilder().url(images.get(i).getUrl()).into(view).build());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ForumShowPhotoActivity.class);
                    // The list is copied into a new ArrayList because putParcelableArrayListExtra
                    // takes that type, and it needs ImageModel to be Parcelable.
                    intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(images));
                    intent.putExtra("tag_need_photo_current_index", index);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
