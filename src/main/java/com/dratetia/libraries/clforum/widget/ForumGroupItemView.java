/*
 * Displays one image-bucket entry as a thumbnail with a text label, centered inside this
 * LinearLayout. The child layout is inflated once in the constructor, and its two views are kept
 * for later binding. bindBucket loads the thumbnail and writes the label. setPackageName writes to
 * the same label view, so whichever of the two runs last decides the text.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.UrlUtils;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

public class ForumGroupItemView extends LinearLayout {

    private String packageName;
    private int size;
    private ImageView iconView;
    private TextView nameView;
    private View rootView;

    public ForumGroupItemView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not turned into
        // layout params; addView below gives it the LinearLayout defaults instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.clforum_photo_bucket_item, null);
        nameView = (TextView) rootView.findViewById(R.id.img_package);
        iconView = (ImageView) rootView.findViewById(R.id.img_icon);
        addView(rootView);
        setGravity(Gravity.CENTER);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        nameView.setText(packageName);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setData(List<String> images) {
    }

    public void bindBucket(String url, int allCount, String name) {
        String imageUrl = UrlUtils.toLocalUrl(url);
        // Disk caching is switched off for this converted URL; the placeholder shows until the
        // load finishes.
        ImageLoader.displayImage(getContext(), new ImageRequest.ImageRequestBuilder().diskCacheStrategy(ImageCacheStrategy.NONE).url(imageUrl).into(iconView).placeholderRes(R.drawable.clforum_photo_bg_icon).build());
        // One fixed key gets a fixed label instead of its own name; every other name is shown as
        // given, e.g. name "Camera" with allCount 12 reads "Camera(12)".
        if ("all_photo_key_111111111111".equals(name)) {
            nameView.setText("全部图片(" + allCount + ")");
        } else {
            nameView.setText(name + "(" + allCount + ")");
        }
    }
}
